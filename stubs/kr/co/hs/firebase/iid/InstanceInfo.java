// Stand-in for the kr.co.hs helper library's Instance ID info reader (not served anywhere): parses the JSON
// body of an instance-info lookup and lists the topics the install is subscribed to.
package kr.co.hs.firebase.iid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstanceInfo {

    private final List<Topic> topics = new ArrayList<Topic>();

    public InstanceInfo(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject rel = root.optJSONObject("rel");
        JSONObject topicsObject = rel == null ? null : rel.optJSONObject("topics");
        if (topicsObject != null) {
            Iterator<String> names = topicsObject.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject details = topicsObject.optJSONObject(name);
                String addDate = details == null ? null : details.optString("addDate", null);
                topics.add(new Topic(name, addDate));
            }
        }
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public static class Topic {

        private final String name;
        private final String addDate;

        public Topic(String name, String addDate) {
            this.name = name;
            this.addDate = addDate;
        }

        public String getName() {
            return name;
        }

        public String getAddDate() {
            return addDate;
        }
    }
}
