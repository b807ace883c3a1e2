/*
 * Holds one catalog entry: its ids, number, title, price, type and date, plus the poster bitmap,
 * ownership, load and reading progress state set after construction. It implements Parcelable, and
 * writeToParcel and the Parcel constructor handle the same fields in the same order.
 */
package com.velreren.android.avtostop_press.object;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Magazine implements Parcelable {

    private long id;
    private String google_id;
    private String number;
    private String title;
    private String price;
    private String type;
    private String date;
    private Bitmap poster;
    private boolean hasPoster;
    private boolean owned;
    private boolean loaded;
    /**
     * Stays -1 until setProgress is called. The Parcel constructor never sets it, so a parcelled
     * copy always comes back with -1.
     */
    private int progress = -1;

    /**
     * owned and loaded start false; setOwnership and setLoadStatus change them.
     */
    public Magazine(long id, String google_id, String number, String title, String price, String type, String date){
        this.id = id;
        this.title = title;
        this.google_id = google_id;
        this.number = number;
        this.price = price;
        this.type = type;
        this.date = date;
        hasPoster = false;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, google_id, title, date, number, price,
     * type, owned, loaded, poster, hasPoster. Changing one side without the other misreads every
     * field after the change.
     */
    protected Magazine(Parcel in) {
        id = in.readLong();
        google_id = in.readString();
        title = in.readString();
        date = in.readString();
        number = in.readString();
        price = in.readString();
        type = in.readString();
        owned = in.readByte() != 0;
        loaded = in.readByte() != 0;
        // The bitmap, which may be null, was written with writeValue, so it is read back with
        // readValue using the Bitmap class loader.
        poster = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        hasPoster = in.readByte() != 0;

    }

    public void setOwnership(boolean owned) {

        this.owned = owned;
    }

    public void setLoadStatus(boolean loaded) {

        this.loaded = loaded;
    }

    public void setType(String type) {

        this.type = type;
    }

    public void setPoster(Bitmap poster) {

        this.poster = poster;
        // Set to true even when the bitmap passed in is null.
        hasPoster = true;
    }

    public long getId(){
        return id;
    }

    public String getGoogleId(){
        return google_id;
    }

    public String getTitle(){
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getPrice(){
        return price;
    }

    public String getType(){
        return type;
    }

    public String getDate(){
        return date;
    }

    public Bitmap getPoster() { return poster;}

    public boolean isOwned(){
        return owned;
    }

    public boolean isLoaded(){
        return loaded;
    }

    public boolean hasPoster() {
        return hasPoster;
    }

    public int getProgress(){
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPrice(String price) {
        this.price = price;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(google_id);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(number);
        dest.writeString(price);
        dest.writeString(type);
        // Each boolean goes as a single byte, 1 for true and 0 for false, and is read back as true
        // for any nonzero byte.
        dest.writeByte((byte) (owned ? 1 : 0));
        dest.writeByte((byte) (loaded ? 1 : 0));
        dest.writeValue(poster);
        dest.writeByte((byte) (hasPoster ? 1 : 0));
    }

    public static final Creator<Magazine> CREATOR = new Creator<Magazine>() {
        @Override
        public Magazine createFromParcel(Parcel in) {
            return new Magazine(in);
        }

        @Override
        public Magazine[] newArray(int size) {
            return new Magazine[size];
        }
    };
}
