package fm.teos.radio.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a programme. date is in seconds; audio_id asks the API for the audio URL, and url
 * holds a stream URL once one is known. Travels to StreamService in an Intent.
 */
public class Record implements Parcelable {

    public int id;
    public String title;
    public String content;
    public String image;
    public long date;
    public int audio_id;
    public String url;

    public Record() {
    }

    protected Record(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        image = in.readString();
        date = in.readLong();
        audio_id = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeLong(date);
        dest.writeInt(audio_id);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
