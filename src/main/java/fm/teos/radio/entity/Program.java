/*
 * Holds one programme's id, title, content and image for the UI, and flattens them into a Parcel
 * so the object can be passed as an Intent extra.
 */
package fm.teos.radio.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A programme of the station, as the API sends it. Travels to ProgramActivity in an Intent.
 */
public class Program implements Parcelable {

    public int id;
    public String title;
    public String content;
    public String image;

    public Program() {
    }

    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them; a new field
     * must be added at the same place in both methods, or every later read picks up the wrong
     * value.
     */
    protected Program(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
