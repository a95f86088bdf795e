/*
 * One radio station. It is read from Firebase through the no-argument constructor and carried
 * between components as a Parcelable in intent extras and fragment arguments. Recordings are built
 * by hand with the setters.
 */
package com.valdafen.radio.islam.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One radio station from the database. fav and playing are marks kept by the app: 1 means the
 * station is a favourite or is playing now, 0 means not.
 */
public class Radio implements Parcelable {
    /**
     * Android rebuilds a Radio from a Parcel through this CREATOR, which passes the parcel to the
     * private constructor.
     */
    public static final Creator<Radio> CREATOR = new Creator<Radio>() {
        @Override
        public Radio createFromParcel(Parcel in) {
            return new Radio(in);
        }

        @Override
        public Radio[] newArray(int size) {
            return new Radio[size];
        }
    };

    private int id;
    private String name;
    private String url;
    private String band;
    private String logo;
    private String category;
    /**
     * WelcomeActivity sets this from the favourites stored by Utilities and overwrites any
     * database value.
     */
    private int fav;
    private int playing;

    public Radio() {
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them. A new field has to go
     * into both methods at the same place, or every value after it is read into the wrong field.
     */
    private Radio(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        band = in.readString();
        logo = in.readString();
        category = in.readString();
        fav = in.readInt();
        playing = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(band);
        dest.writeString(logo);
        dest.writeString(category);
        dest.writeInt(fav);
        dest.writeInt(playing);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public int getPlaying() {
        return playing;
    }

    public void setPlaying(int playing) {
        this.playing = playing;
    }
}
