/*
 * A file or directory entry that can be passed as a Parcelable or a Serializable and sorted in a
 * listing. Sorting puts directories before files, then orders by name ignoring case. The Parcel
 * constructor and writeToParcel must handle the fields in the same order.
 */
package com.ly.videoplayer.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
* 目录
*/
public class ExploreFileInfo implements Comparable<ExploreFileInfo>, Serializable, Parcelable {
    /**
     * 名称
    */
    public String name;
    /**
     * 本地路径
    */
    public String path;
    /**
     * 文件描述
    */
    public String desc;
    /**
     * 文件大小
    */
    public long size;
    /**
     * 是否选中
    */
    public boolean isSelect;
    /**
     * 是否目录
    */
    public boolean isDir;
    /**
     * 是否图片
    */
    public boolean isImage;
    /**
     * 是否视频
    */
    public boolean isVideo;
    /**
     * 预览封面
     */
    public Bitmap drawable;
    /**
     * 图标Id
    */
    public int iconRes;

    public ExploreFileInfo() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value.
     */
    protected ExploreFileInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        desc = in.readString();
        size = in.readLong();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        isSelect = in.readByte() != 0;
        isDir = in.readByte() != 0;
        isImage = in.readByte() != 0;
        isVideo = in.readByte() != 0;
        drawable = in.readParcelable(Bitmap.class.getClassLoader());
        iconRes = in.readInt();
    }

    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ExploreFileInfo> CREATOR = new Creator<ExploreFileInfo>() {
        @Override
        public ExploreFileInfo createFromParcel(Parcel in) {
            return new ExploreFileInfo(in);
        }

        @Override
        public ExploreFileInfo[] newArray(int size) {
            return new ExploreFileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(desc);
        dest.writeLong(size);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isDir ? 1 : 0));
        dest.writeByte((byte) (isImage ? 1 : 0));
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeParcelable(drawable, flags);
        dest.writeInt(iconRes);
    }

    /**
     * Example: a directory "b" against a file "A" gives -1, since directories come first; two
     * files "b.mp4" and "A.mp4" compare "b.mp4" to "a.mp4" and give a positive value. Both names
     * must be non-null.
     */
    @Override
    public int compareTo(ExploreFileInfo another) {
        if (isDir && !another.isDir) {
            return -1;
        } else if (!isDir && another.isDir) {
            return 1;
        }
        return this.name.toLowerCase().compareTo(another.name.toLowerCase());
    }
}
