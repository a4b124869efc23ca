/*
 * A titled group of photos with its own selection flag; getCheckList picks out the photos marked
 * as selected.
 */
package com.ly.videoplayer.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoGroupData {

    /**
     * 图片分组
     */
    public String title;
    /**
     * 图片列表
     */
    public List<PhotoData> photos = new ArrayList<>();
    /**
     * 是否选中
     */
    public boolean isSelected;

    /**
     * 获取选中图片
     */
    public List<PhotoData> getCheckList() {
        // Builds a new list in the original order; it is empty when photos is null or nothing is
        // selected, and never null.
        List<PhotoData> photoDataList = new ArrayList<>();
        if (photos != null) {
            for (PhotoData photoData : photos) {
                if (photoData.isSelected)
                    photoDataList.add(photoData);
            }
        }
        return photoDataList;
    }
}
