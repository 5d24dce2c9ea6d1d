/*
 * Parsed by Gson from the author endpoint through its SerializedName fields, and Parcelable so it
 * can travel between components. writeToParcel and the Parcel constructor must keep the same field
 * order: author id, avatar, nickname, like count, fans count, follow flag, description, tag names,
 * video list, total. Tags travel as a plain list of names and come back as new TagModel objects. A
 * rebuilt model always has an author and a videos object.
 */
package com.norvarel.game.words.authorhome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norvarel.game.words.main.live_video.model.LiveVideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * An author's page: the author and the first page of their videos.
 */
public class AuthorInfoModel implements Parcelable {
    @SerializedName("author")
    public AuthorModel author;
    @SerializedName("videos")
    public VideosModel videos;

    public AuthorModel getAuthor() {
        return author;
    }

    public VideosModel getVideos() {
        return videos;
    }

    public static class AuthorModel {
        @SerializedName("id")
        public String id;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("like_count")
        public int likeCount;
        @SerializedName("fans_count")
        public int fansCount;
        /**
         * The server's has_focus key maps to followed.
         */
        @SerializedName("has_focus")
        public boolean followed;
        @SerializedName("description")
        public String description;
        @SerializedName("tags")
        public List<TagModel> tags;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public int getFansCount() {
            return fansCount;
        }

        public void setFansCount(int fansCount) {
            this.fansCount = fansCount;
        }

        public String getDescription() {
            return description;
        }

        public List<TagModel> getTags() {
            return tags;
        }
    }

    public static class TagModel {
        @SerializedName("name")
        public String name;

        public String getName() {
            return name;
        }
    }

    /**
     * One page of videos plus the total across all pages; AuthorVideoPager compares the loaded
     * count against this total to decide whether to stop.
     */
    public static class VideosModel {
        @SerializedName("list")
        public List<LiveVideoModel> list;
        @SerializedName("total")
        public int total;

        public List<LiveVideoModel> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }
    }

    public AuthorInfoModel() {
    }

    /**
     * The author and videos objects are always created here, even though the Gson path can leave
     * either null.
     */
    protected AuthorInfoModel(Parcel in) {
        author = new AuthorModel();
        author.id = in.readString();
        author.avatar = in.readString();
        author.nickname = in.readString();
        author.likeCount = in.readInt();
        author.fansCount = in.readInt();
        // The follow flag travels as a byte written as 1 or 0; any nonzero byte reads back as
        // true.
        author.followed = in.readByte() != 0;
        author.description = in.readString();
        // After unparceling, tags is never null, even if it was null when written.
        author.tags = new ArrayList<>();
        // The loop always has a list to read, because writeToParcel writes one even when there are
        // no tags.
        for (String name : in.createStringArrayList()) {
            TagModel tag = new TagModel();
            tag.name = name;
            author.tags.add(tag);
        }
        videos = new VideosModel();
        // Videos are read with LiveVideoModel's CREATOR, matching writeTypedList on the write
        // side.
        videos.list = in.createTypedArrayList(LiveVideoModel.CREATOR);
        videos.total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author.id);
        dest.writeString(author.avatar);
        dest.writeString(author.nickname);
        dest.writeInt(author.likeCount);
        dest.writeInt(author.fansCount);
        // Must stay at this point in the order, between the fans count and the description, to
        // match the constructor.
        dest.writeByte((byte) (author.followed ? 1 : 0));
        dest.writeString(author.description);
        // Null tags are written as an empty list of names.
        List<String> names = new ArrayList<>();
        if (author.tags != null) {
            for (TagModel tag : author.tags) {
                names.add(tag.name);
            }
        }
        dest.writeStringList(names);
        // A null video list is written as absent and reads back as null.
        dest.writeTypedList(videos.list);
        dest.writeInt(videos.total);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so there are no special flags.
        return 0;
    }

    /**
     * The Parcelable mechanism uses this static field to rebuild instances and arrays of them.
     */
    public static final Creator<AuthorInfoModel> CREATOR = new Creator<AuthorInfoModel>() {
        @Override
        public AuthorInfoModel createFromParcel(Parcel source) {
            return new AuthorInfoModel(source);
        }

        @Override
        public AuthorInfoModel[] newArray(int size) {
            return new AuthorInfoModel[size];
        }
    };
}
