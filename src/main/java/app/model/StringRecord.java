/*
 * Holds four strings with positional names. The no-argument constructor sets all four to "". The
 * two-argument constructor sets the first two and blanks the other two. The four-argument
 * constructor stores all four as given, including nulls. There are no getters for second or
 * fourth, so those are read through the fields.
 */
package app.model;

public final class StringRecord {
    public String first;
    public String second;
    public String third;
    public String fourth;

    public StringRecord() {
        this.first = "";
        this.second = "";
        this.third = "";
        this.fourth = "";
    }

    public final String getFirst() {
        return this.first;
    }

    public final String getThird() {
        return this.third;
    }

    public final void setFourth(String str) {
        this.fourth = str;
    }

    public final void setFirst(String str) {
        this.first = str;
    }

    public final void setThird(String str) {
        this.third = str;
    }

    public final void setSecond(String str) {
        this.second = str;
    }

    /**
     * For example, StringRecord("Oslo", "NO") gives first "Oslo", second "NO", and "" for third
     * and fourth.
     */
    public StringRecord(String name, String country) {
        this.third = "";
        this.fourth = "";
        this.first = name;
        this.second = country;
    }

    public StringRecord(String name, String country, String slug, String query) {
        this.first = name;
        this.second = country;
        this.third = slug;
        this.fourth = query;
    }
}
