/*
 * Gson model for an agent's report: used time as an integer, plus lists for video files, sites and
 * programs. Each list extends TotalCounted, whose total_count is taken as sent. Each list's
 * details hold items that extend CountItem and add one label: a file, a url or a name. A new
 * category can reuse both bases by adding just its label field.
 */
package com.zenrarex.privacy.xkmanagerfree.rest.model;

import com.google.gson.annotations.SerializedName;
import com.zenrarex.privacy.xkmanagerfree.rest.ApiKeys;

import java.util.ArrayList;
import java.util.List;

public class Report implements ApiKeys {
    public class CountItem {
        @SerializedName(countKey)
        long count;

        public long getCount() { return count; }
    }
    public class NamedCount extends CountItem {
        @SerializedName(nameKey)
        String name;
        public NamedCount() {
            super();
        }

        public String getName() { return name; }
    }
    public class UrlItem extends CountItem {
        @SerializedName(urlKey)
        String url;
        public UrlItem() {
            super();
        }

        public String getUrl() { return url; }
    }
    public class TotalCounted {
        @SerializedName(totalCountKey)
        long totalCount;

        public long getTotalCount() { return totalCount; }
    }
    public class FileItem extends CountItem {
        @SerializedName(fileKey)
        String file;
        /**
         * Unlike the other items, FileItem sets its fields from constructor arguments, which is
         * what lets buildSampleFiles fill them without parsing.
         */
        public FileItem(String file, long count) {
            super();
            this.file = file;
            this.count = count;
        }

        public String getFile() { return file; }
    }
    public class FileList extends TotalCounted {
        @SerializedName(detailsKey)
        List<FileItem> details;

        public List<FileItem> getDetails() { return details; }
        /**
         * Returns a new list of 100 items whose file is "cnt:" plus the index and whose count
         * equals the index; for example, index 7 gives ("cnt:7", 7). It does not read details or
         * totalCount.
         */
        public List<FileItem> buildSampleFiles() {
            List<FileItem> samples = new ArrayList<>();
            for ( int i = 0; i < 100; i++) {
                samples.add(new FileItem("cnt:" + i, i));
            }
            return samples;
        }
    }
    public class UrlList extends TotalCounted {
        @SerializedName(detailsKey)
        List<UrlItem> details;

        public List<UrlItem> getDetails() { return details; }
    }
    public class NamedList extends TotalCounted {
        @SerializedName(detailsKey)
        List<NamedCount> details;

        public List<NamedCount> getDetails() { return details; }
    }

    @SerializedName(usedTimeKey)
    int usedTime;
    @SerializedName(videoKey)
    FileList video;
    @SerializedName(siteKey)
    UrlList site;
    @SerializedName(programKey)
    NamedList program;

    public int getUsedTime() { return usedTime; }
    public FileList getVideo() { return video; }
    public UrlList getSite() { return site; }
    public NamedList getProgram() { return program; }
}
