/*
 * Shows a one-day usage report as four fixed rows. The rows are a used-time summary plus
 * expandable file, site and program sections, and each section holds its own nested list of name
 * and count rows. A load can start in onCreateContent when the arguments ask for it, on swipe
 * refresh through applyCurrentDate, or from the date picker. All three go through loadReport,
 * which records the chosen date and then either binds a report the app instance already holds
 * under the date key or enqueues a request whose callbacks come back to onSuccess and onError
 * here. bindReport copies each report part into DailyReportAdapter fields and asks for that row to
 * be rebound, and bindSectionHolder pushes those fields into the row holders, so the expanded
 * flags kept in the adapter survive every rebind.
 */
package com.zenrarex.privacy.xkmanagerfree.ui.report;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrarex.privacy.xkmanagerfree.R;
import com.zenrarex.privacy.xkmanagerfree.legacy.BaseActivity;
import com.zenrarex.privacy.xkmanagerfree.legacy.HsRecyclerView;
import com.zenrarex.privacy.xkmanagerfree.legacy.RestFragment;
import com.zenrarex.privacy.xkmanagerfree.legacy.widget.NanumBarunGothicBoldTextView;
import com.zenrarex.privacy.xkmanagerfree.rest.ServerTimeCallback;
import com.zenrarex.privacy.xkmanagerfree.rest.XKFreeApiRequest;
import com.zenrarex.privacy.xkmanagerfree.rest.model.Report;

import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DailyReportFragment extends RestFragment<Report> implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		HsRecyclerView.OnItemClickListener, HsRecyclerView.OnFirstItemVisibleListener {

	/**
	 * Argument key. When its boolean is true, onCreateContent loads the current time at once;
	 * otherwise nothing loads until a refresh or a date pick.
	 */
	public static final String requestExtraKey = "EXTRA_REQUEST";

	HsRecyclerView reportList;
	LinearLayoutManager layoutManager;
	/**
	 * Holds the report values and expanded flags for all rows. bindReport writes into it and
	 * onItemClick toggles it.
	 */
	DailyReportAdapter adapter;

	/**
	 * Calendar fields of the last loaded date. The month is zero-based as Calendar returns it,
	 * which is why the key and the header text both add one.
	 */
	int year, month, day;
	/**
	 * Built in loadReport and used both as the cache key in the app instance and as the date
	 * parameter of the request.
	 */
	String dateKey = null;
	/**
	 * Exact time passed to the last loadReport; onSuccess checks it to decide whether the response
	 * may be stored.
	 */
	long selectedTimeMillis = -1;

	{
		// -1 means no date has been loaded yet. loadReport overwrites all three, applyCurrentDate
		// loads the current time while they are unset, and the date picker opens on whatever they
		// hold.
		year = -1;
		month = -1;
		day = -1;
	}

	NanumBarunGothicBoldTextView dateText;

	public DailyReportFragment() {}

	@Override
	public void onCreateContent(@Nullable ViewGroup container, @Nullable Bundle savedState) {

		inflateContent(R.layout.fragment_dailyreport);

		findViewInContent(R.id.FrameLayoutDatePicker).setOnClickListener(this);

		SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewInContent(R.id.SwipeRefreshLayout);
		layout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
		layout.setOnRefreshListener(this);
		setRefreshLayout(layout);

		dateText = (NanumBarunGothicBoldTextView) findViewInContent(R.id.TextViewDate);

		reportList = (HsRecyclerView) findViewInContent(R.id.HsRecyclerView);
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		reportList.setLayoutManager(layoutManager);
		adapter = new DailyReportAdapter();
		reportList.setAdapter(adapter);
		reportList.setOnItemClickListener(this);
		reportList.setOnFirstItemVisibleListener(this);

		// Puts the divider height below each of the four section rows.
		SpacingDecoration decoration = new SpacingDecoration(
				(int) getResources().getDimension(R.dimen.DailyReportRecyclerViewDividerHeight));
		reportList.addItemDecoration(decoration);

		Bundle bundle = getArguments();
		// Missing arguments count as no request.
		boolean request = bundle != null ? bundle.getBoolean(requestExtraKey, false) : false;
		if (request)
			loadReport(getCurrentTime());
	}

	/**
	 * Rebuilds a time from the stored year, month and day. The time of day stays the current one,
	 * because getInstance starts at now and only the date fields are replaced. With no date loaded
	 * yet, the current time is loaded, as at creation.
	 */
	public void applyCurrentDate() {
		if (year < 0) {
			loadReport(getCurrentTime());
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		loadReport(calendar.getTimeInMillis());
	}

	/**
	 * Does nothing unless checkResponse accepts the stored token. The date fields, key and header
	 * text are all updated before the cache or the network is touched, so even an offline attempt
	 * shows the newly chosen date. For example, a time whose Calendar month is 2 and day is 5
	 * gives a key ending in -03-05, because %02d zero-pads both.
	 */
	public void loadReport(long timeMillis) {

		final String token = getAppInstance().getLastJwt();

		if (checkResponse(token)) {
			final XKFreeApiRequest request = getApiRequest(token);
			final long managerId = getAppInstance().getManagerId();
			// The hosting activity must be a ReportActivity, or this cast throws
			// ClassCastException.
			final long productId = ((ReportActivity) getActivity()).getProductId();

			selectedTimeMillis = timeMillis;

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DATE);

			dateKey = String.format("%04d-%02d-%02d", year, month + 1, day);
			dateText.setText(String.format("%d년 %d월 %d일", year, month + 1, day));

			// use the stored report for this date when there is one, otherwise request it
			Report cached = getAppInstance().getResult(dateKey);
			if (cached != null) {
				bindReport(cached);
				dismissProgress();
			} else {
				// Offline, the failure is reported with an UnknownHostException, and the method
				// returns before showing progress or building a call.
				if (!isNetworkConnected()) {
					notifyFailure(null, new UnknownHostException("unknownHost"));
					return;
				}

				showProgress(getString(R.string.ProgressWaitDailyReport));

				Call<Report> call = request.getReports(managerId, productId, dateKey);
				// The callback sends failure, success, error and progress events back to this
				// fragment, so onSuccess, onError and the progress overrides run for this request.
				ServerTimeCallback callback = new ServerTimeCallback((BaseActivity) getActivity());
				callback.setFailureCallback(this);
				callback.setSuccessCallback(this);
				callback.setErrorCallback(this);
				callback.setProgressCallback(this);
				call.enqueue(callback);
			}
		}
	}

	@Override
	public void hideProgress() {
		super.hideProgress();

		// Also calls dismissProgress, the same call the cached path makes, so both ways of finishing
		// a load end alike.
		dismissProgress();
	}

	@Override
	public void onSuccess(Call<Report> call, Response<Report> response) {
		super.onSuccess(call, response);

		Report report = response.body();

		// DateUtils.isToday is true for any time on the current local day. Only reports for other
		// days are stored under dateKey by this fragment, so a later load of such a day is served
		// without a request, while today is requested again.
		if (!DateUtils.isToday(selectedTimeMillis)) {
			getAppInstance().putResult(dateKey, report);
		}

		bindReport(report);
	}

	/**
	 * Updates only the rows whose part is present. A negative used time or a null list leaves the
	 * previous values and view of that row untouched. Each notifyItemChanged passes a Section
	 * index, which equals the row position.
	 */
	private void bindReport(Report report) {
		int usedTime = report.getUsedTime();
		if (usedTime >= 0) {
			// Used time is split as minutes: 135 gives 2 hours and 15 minutes.
			int hours = usedTime / 60;
			int minutes = (usedTime % 60);
			adapter.setHours(hours);
			adapter.setMinutes(minutes);
			adapter.notifyItemChanged(DailyReportAdapter.Section.SUMMARY);
		}

		Report.FileList videos = report.getVideo();
		if (videos != null) {
			long fileCount = videos.getTotalCount();
			List<Report.FileItem> fileList = videos.getDetails();
			adapter.setFileSection(fileCount, fileList);
			adapter.notifyItemChanged(DailyReportAdapter.Section.FILE);
		}

		Report.UrlList urls = report.getSite();
		if (urls != null) {
			long siteCount = urls.getTotalCount();
			List<Report.UrlItem> siteList = urls.getDetails();
			adapter.setSiteSection(siteCount, siteList);
			adapter.notifyItemChanged(DailyReportAdapter.Section.SITE);
		}

		Report.NamedList programs = report.getProgram();
		if (programs != null) {
			long programCount = programs.getTotalCount();
			List<Report.NamedCount> programList = programs.getDetails();
			adapter.setProgramSection(programCount, programList);
			adapter.notifyItemChanged(DailyReportAdapter.Section.PROGRAM);
		}
	}

	@Override
	public void onError(Call<Report> call, Response<Report> response, int code, String message,
			String rawData) {

		super.onError(call, response, code, message, rawData);

		// The base handling runs first. The dialog actions run only when their button is tapped:
		// 401 logs out and 406 returns to login. Any other code just shows the server message.
		switch (code) {
		case 401:
			showDialogWithButton(message, getString(R.string.common_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							forceLogout();
						}
					});
			break;
		case 406:
			showDialogWithOk(getString(R.string.AlertMismatchAgentId),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goToLogin();
						}
					});
			break;
		default:
			showMessage(message);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.FrameLayoutDatePicker: {
			logButtonClick(R.string.AnalyticsEventActionLabelChangeDate);

			DatePickerDialog dialog;

			// Above Lollipop the dialog gets the DialogTheme style, and older versions use the
			// default theme. Both listeners put the picked date onto the current time of day and
			// load it.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				dialog = new DatePickerDialog(getContext(), R.style.DialogTheme,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month,
									int dayOfMonth) {
								Calendar calendar = Calendar.getInstance();
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, month);
								calendar.set(Calendar.DATE, dayOfMonth);
								loadReport(calendar.getTimeInMillis());
							}
						}, year, month, day);
			} else {
				dialog = new DatePickerDialog(getContext(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month,
									int dayOfMonth) {
								Calendar calendar = Calendar.getInstance();
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, month);
								calendar.set(Calendar.DATE, dayOfMonth);
								loadReport(calendar.getTimeInMillis());
							}
						}, year, month, day);
			}

			// The selectable range runs from now back six calendar months. Calendar.add rolls the
			// year back when needed, so a month index of 1 becomes 7 of the previous year.
			Calendar calendar = Calendar.getInstance();
			long max = calendar.getTimeInMillis();

			calendar.add(Calendar.MONTH, -6);

			long min = calendar.getTimeInMillis();

			dialog.getDatePicker().setMaxDate(max);
			dialog.getDatePicker().setMinDate(min);
			dialog.show();

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the date already shown rather than jumping to today, unless no date was loaded
		// yet.
		applyCurrentDate();
	}

	@Override
	public void onItemClick(HsRecyclerView parent, RecyclerView.ViewHolder holder, View view,
			int position) {

		// toggle the expanded state of the tapped section
		switch (position) {
		// Position equals the Section index, and taps on the summary row match no case and do
		// nothing. notifyItemChanged rebinds the row so bindSectionHolder applies the new flag.
		case DailyReportAdapter.Section.FILE:
			adapter.setFileExpanded(!adapter.isFileExpanded());
			adapter.notifyItemChanged(DailyReportAdapter.Section.FILE);
			break;
		case DailyReportAdapter.Section.SITE:
			adapter.setSiteExpanded(!adapter.isSiteExpanded());
			adapter.notifyItemChanged(DailyReportAdapter.Section.SITE);
			break;
		case DailyReportAdapter.Section.PROGRAM:
			adapter.setProgramExpanded(!adapter.isProgramExpanded());
			adapter.notifyItemChanged(DailyReportAdapter.Section.PROGRAM);
			break;
		}
	}

	@Override
	public void setRefreshEnabled(boolean enabled) {
		SwipeRefreshLayout refreshLayout = getRefreshLayout();
		if (refreshLayout != null)
			refreshLayout.setEnabled(enabled);
	}

	/**
	 * Gives every row, the last one included, the same bottom gap; the base call zeroes the other
	 * sides first.
	 */
	public class SpacingDecoration extends RecyclerView.ItemDecoration {

		private final int bottomSpace;

		public SpacingDecoration(int bottomSpace) {
			super();
			this.bottomSpace = bottomSpace;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.bottom = bottomSpace;
		}
	}

	/**
	 * Always four rows, one per Section constant, so a position and its Section index are the same
	 * number. The data fields keep the last bound report parts until they are overwritten, and
	 * they start at zero and null, which the rows show as zero counts and empty lists.
	 */
	class DailyReportAdapter extends HsRecyclerView.Adapter {

		/**
		 * Distinct view types give each row its own holder subclass, even though all four inflate
		 * the same layout.
		 */
		private static final int VIEW_TYPE_SUMMARY = 10101;
		private static final int VIEW_TYPE_FILE = 10102;
		private static final int VIEW_TYPE_SITE = 10103;
		private static final int VIEW_TYPE_PROGRAM = 10104;

		int hours;
		int minutes;

		long fileCount;
		List<Report.FileItem> fileItems;
		long siteCount;
		List<Report.UrlItem> siteItems;
		long programCount;
		List<Report.NamedCount> programItems;

		boolean fileExpanded = false;
		boolean siteExpanded = false;
		boolean programExpanded = false;

		@Override
		public HsRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createSectionHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(HsRecyclerView.ItemViewHolder holder, int position,
				boolean selected) {
			bindSectionHolder((LogSectionHolder) holder, position, selected);
		}

		/**
		 * Returns null for an unknown view type; bindSectionHolder skips a null holder.
		 */
		public LogSectionHolder createSectionHolder(ViewGroup parent, int viewType) {

			LayoutInflater inflater = LayoutInflater.from(DailyReportFragment.this.getContext());
			View v = inflater.inflate(R.layout.viewholder_dailyreport, parent, false);

			LogSectionHolder holder = null;

			switch (viewType) {
			case VIEW_TYPE_SUMMARY:
				holder = new SummaryHolder(v);
				break;
			case VIEW_TYPE_FILE:
				holder = new FileHolder(v);
				break;
			case VIEW_TYPE_SITE:
				holder = new SiteHolder(v);
				break;
			case VIEW_TYPE_PROGRAM:
				holder = new ProgramHolder(v);
				break;
			default:
				break;
			}

			return holder;
		}

		@Override
		public int getItemViewType(int position) {

			int viewType = 0;
			switch (position) {
			case Section.SUMMARY:
				viewType = VIEW_TYPE_SUMMARY;
				break;
			case Section.FILE:
				viewType = VIEW_TYPE_FILE;
				break;
			case Section.SITE:
				viewType = VIEW_TYPE_SITE;
				break;
			case Section.PROGRAM:
				viewType = VIEW_TYPE_PROGRAM;
				break;
			default:
				viewType = super.getItemViewType(position);
				break;
			}

			return viewType;
		}

		public void bindSectionHolder(LogSectionHolder holder, int position,
				boolean selected) {

			if (holder == null) return;

			if (holder instanceof SummaryHolder) {
				// The highlight spans cover fixed character offsets of the formatted text, so they
				// depend on the resource string's layout. If the text is shorter than the end
				// offset, setSpan throws.
				String format = getString(R.string.ReportUsedTimeFormat, hours, minutes);

				SpannableStringBuilder builder = new SpannableStringBuilder(format);
				builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
						R.color.colorDailyReportHighlightHeaderText)), 4, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new AbsoluteSizeSpan(
						(int) DailyReportFragment.this.getResources().getDimension(R.dimen.DailyReportHeaderHighlightTextSize)), 4, 12,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.setHeaderText(builder);
			} else if (holder instanceof FileHolder) {
				String format = getString(R.string.DailyVideoFormat, fileCount);

				SpannableStringBuilder builder = new SpannableStringBuilder(format);
				builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
						R.color.colorDailyReportHighlightHeaderText)), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new AbsoluteSizeSpan(
						(int) DailyReportFragment.this.getResources().getDimension(R.dimen.DailyReportHeaderHighlightTextSize)), 7, 9,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.setHeaderText(builder);

				((FileHolder) holder).setFiles(fileItems);
				holder.setExpanded(fileExpanded);
				holder.setLogTitle(getString(R.string.DailyHeaderFile));
				holder.setLogCount(getString(R.string.DailyHeaderCount));
			} else if (holder instanceof SiteHolder) {
				String format = getString(R.string.DailySiteFormat, siteCount);

				SpannableStringBuilder builder = new SpannableStringBuilder(format);
				builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
						R.color.colorDailyReportHighlightHeaderText)), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new AbsoluteSizeSpan(
						(int) DailyReportFragment.this.getResources().getDimension(R.dimen.DailyReportHeaderHighlightTextSize)), 7, 9,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.setHeaderText(builder);

				((SiteHolder) holder).setSites(siteItems);
				// Same order as the file branch, so the expanded flag wins over the visibility
				// that setSites sets.
				holder.setExpanded(siteExpanded);
				holder.setLogTitle(getString(R.string.DailyHeaderURL));
				holder.setLogCount(getString(R.string.DailyHeaderCount));
			} else if (holder instanceof ProgramHolder) {
				String format = getString(R.string.DailyProgramFormat, programCount);

				SpannableStringBuilder builder = new SpannableStringBuilder(format);
				builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
						R.color.colorDailyReportHighlightHeaderText)), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new AbsoluteSizeSpan(
						(int) DailyReportFragment.this.getResources().getDimension(R.dimen.DailyReportHeaderHighlightTextSize)), 6, 8,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.setHeaderText(builder);

				((ProgramHolder) holder).setPrograms(programItems);
				// Same order again: setPrograms first, then the stored expanded flag.
				holder.setExpanded(programExpanded);
				holder.setLogTitle(getString(R.string.DailyHeaderFile));
				holder.setLogCount(getString(R.string.DailyHeaderCount));
			}
		}

		@Override
		public int getItemCount() {
			// The count is fixed, so the rows exist and show zero values before any report
			// arrives.
			return 4;
		}

		public void setHours(int hours) {
			this.hours = hours;
		}

		public void setMinutes(int minutes) {
			this.minutes = minutes;
		}

		public void setFileSection(long fileCount, List<Report.FileItem> fileList) {
			this.fileCount = fileCount;
			this.fileItems = fileList;
		}

		public void setSiteSection(long siteCount, List<Report.UrlItem> siteList) {
			this.siteCount = siteCount;
			this.siteItems = siteList;
		}

		public void setProgramSection(long programCount, List<Report.NamedCount> programList) {
			this.programCount = programCount;
			this.programItems = programList;
		}

		public void setFileExpanded(boolean expanded) {
			this.fileExpanded = expanded;
		}

		public boolean isFileExpanded() {
			return fileExpanded;
		}

		public void setSiteExpanded(boolean expanded) {
			this.siteExpanded = expanded;
		}

		public boolean isSiteExpanded() {
			return siteExpanded;
		}

		public void setProgramExpanded(boolean expanded) {
			this.programExpanded = expanded;
		}

		public boolean isProgramExpanded() {
			return programExpanded;
		}

		/**
		 * Row positions. bindReport, onItemClick and getItemViewType all rely on these values.
		 */
		final class Section {
			private Section() {}

			static final int SUMMARY = 0;
			static final int FILE = 1;
			static final int SITE = 2;
			static final int PROGRAM = 3;
		}
	}

	/**
	 * Base row holder with header text, an expand icon and a table that holds a title, a count
	 * heading and a nested vertical list. Subclasses that show a list reattach its adapter on each
	 * bind.
	 */
	class LogSectionHolder extends HsRecyclerView.ItemViewHolder {

		LinearLayout logContainer;
		NanumBarunGothicBoldTextView headerView;
		HsRecyclerView logList;
		ImageView expandIcon;
		NanumBarunGothicBoldTextView logTitleView;
		NanumBarunGothicBoldTextView logCountView;

		public LogSectionHolder(View itemView) {
			super(itemView);
			logContainer = findViewById(R.id.LinearLayoutTable);
			headerView = findViewById(R.id.TextViewHeader);
			logList = findViewById(R.id.HsRecyclerViewLog);

			// Each holder builds its own layout manager, because one LayoutManager can be attached
			// to only one RecyclerView.
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

			logList.setLayoutManager(layoutManager);

			expandIcon = findViewById(R.id.ImageViewExpandIcon);
			logTitleView = findViewById(R.id.TextViewLogHeaderTitle);
			logCountView = findViewById(R.id.TextViewLogHeaderCount);

			// Starts collapsed. Nothing calls setExpanded later for the summary row, so its table
			// stays hidden.
			setExpanded(false);
		}

		public void setHeaderText(CharSequence text) {
			headerView.setText(text);
		}

		public void setLogTitle(CharSequence title) {
			logTitleView.setText(title);
		}

		public void setLogCount(CharSequence count) {
			logCountView.setText(count);
		}

		/**
		 * The icon and the table visibility always change together, so they cannot disagree.
		 */
		public void setExpanded(boolean expanded) {
			if (expanded) {
				expandIcon.setImageResource(R.drawable.graph_list_btn_close);
				logContainer.setVisibility(View.VISIBLE);
			} else {
				expandIcon.setImageResource(R.drawable.graph_list_btn_open);
				logContainer.setVisibility(View.GONE);
			}
		}

		/**
		 * Shared row creation for the three nested lists, each row inflated from the log row
		 * layout. Every subclass supplies its own items, count and binding.
		 */
		abstract class LogSectionAdapter extends HsRecyclerView.Adapter {
			@Override
			public HsRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return createLogViewHolder(parent, viewType);
			}

			public CountRowHolder createLogViewHolder(ViewGroup parent, int viewType) {

				LayoutInflater inflater = LayoutInflater.from(getContext());
				View v = inflater.inflate(R.layout.viewholder_dailyreportlog, parent, false);

				return new CountRowHolder(v);
			}
		}
	}

	/**
	 * One nested row showing a name and a count, both set together by bindCountRow.
	 */
	class CountRowHolder extends HsRecyclerView.ItemViewHolder {

		NanumBarunGothicBoldTextView nameView;
		NanumBarunGothicBoldTextView countView;

		public CountRowHolder(View itemView) {
			super(itemView);
			nameView = findViewById(R.id.TextViewName);
			countView = findViewById(R.id.TextViewCount);
		}

		public void bindCountRow(String name, long count) {
			nameView.setText(name);
			countView.setText(String.format("%d", count));
		}
	}

	/**
	 * The summary row has no list to open, so its expand icon is hidden.
	 */
	class SummaryHolder extends LogSectionHolder {

		public SummaryHolder(View itemView) {
			super(itemView);
			expandIcon.setVisibility(View.GONE);
		}
	}

	class FileHolder extends LogSectionHolder {

		FileAdapter fileAdapter;
		List<Report.FileItem> files;

		public FileHolder(View itemView) {
			super(itemView);
			// Created once per holder and reattached on every setFiles.
			fileAdapter = new FileAdapter();
		}

		public void setFiles(List<Report.FileItem> fileItems) {
			logContainer.setVisibility(View.VISIBLE);
			files = fileItems;
			// Setting the adapter again, even the same one, makes the list rebind every row from
			// the new list without a separate notify call.
			logList.setAdapter(fileAdapter);
		}

		class FileAdapter extends LogSectionAdapter {

			@Override
			protected Object getItem(int position) {
				return getFileItem(position);
			}

			@Override
			public void onBindViewHolder(HsRecyclerView.ItemViewHolder holder, int position,
					boolean selected) {
				((CountRowHolder) holder).bindCountRow(getFileItem(position).getFile(),
						getFileItem(position).getCount());
			}

			@Override
			public int getItemCount() {
				// A null list counts as empty, which is the state before any report with a video
				// part has been bound.
				return files == null ? 0 : files.size();
			}

			protected Report.FileItem getFileItem(int position) {
				// Called only for positions below getItemCount, so files is non-null here.
				return files.get(position);
			}
		}
	}

	class SiteHolder extends LogSectionHolder {

		SiteAdapter siteAdapter;
		List<Report.UrlItem> sites;

		public SiteHolder(View itemView) {
			super(itemView);
			// Created once per holder and reattached on every setSites.
			siteAdapter = new SiteAdapter();
		}

		public void setSites(List<Report.UrlItem> sites) {
			logContainer.setVisibility(View.VISIBLE);
			this.sites = sites;
			logList.setAdapter(siteAdapter);
		}

		class SiteAdapter extends LogSectionAdapter {

			@Override
			protected Object getItem(int position) {
				return getSiteItem(position);
			}

			@Override
			public void onBindViewHolder(HsRecyclerView.ItemViewHolder holder, int position,
					boolean selected) {
				((CountRowHolder) holder).bindCountRow(getSiteItem(position).getUrl(),
						getSiteItem(position).getCount());
			}

			@Override
			public int getItemCount() {
				// A null list counts as empty until a report with a site part is bound.
				return sites == null ? 0 : sites.size();
			}

			protected Report.UrlItem getSiteItem(int position) {
				// Called only for positions below getItemCount, so sites is non-null here.
				return sites.get(position);
			}
		}
	}

	class ProgramHolder extends LogSectionHolder {

		ProgramAdapter programAdapter;
		List<Report.NamedCount> programs;

		public ProgramHolder(View itemView) {
			super(itemView);
			// Created once per holder and reattached on every setPrograms.
			programAdapter = new ProgramAdapter();
		}

		public void setPrograms(List<Report.NamedCount> programs) {
			logContainer.setVisibility(View.VISIBLE);
			this.programs = programs;
			logList.setAdapter(programAdapter);
		}

		class ProgramAdapter extends LogSectionAdapter {

			@Override
			protected Object getItem(int position) {
				return getProgramItem(position);
			}

			@Override
			public void onBindViewHolder(HsRecyclerView.ItemViewHolder holder, int position,
					boolean selected) {
				((CountRowHolder) holder).bindCountRow(getProgramItem(position).getName(),
						getProgramItem(position).getCount());
			}

			@Override
			public int getItemCount() {
				// A null list counts as empty until a report with a program part is bound.
				return programs == null ? 0 : programs.size();
			}

			protected Report.NamedCount getProgramItem(int position) {
				// Called only for positions below getItemCount, so programs is non-null here.
				return programs.get(position);
			}
		}
	}
}
