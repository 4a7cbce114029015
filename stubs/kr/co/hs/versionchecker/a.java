// Stand-in for the kr.co.hs helper library's version-check types (not served anywhere): holds the texts of
// an available update.
package kr.co.hs.versionchecker;

public class a {

    public static class b {

        private final String summary;
        private final String detail;

        public b(String summary, String detail) {
            this.summary = summary;
            this.detail = detail;
        }

        public String a() {
            return summary;
        }

        public String b() {
            return detail;
        }
    }
}
