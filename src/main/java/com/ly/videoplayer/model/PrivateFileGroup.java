/*
 * A titled group of stored files with its own selection flag; getCheckList picks out the files
 * marked as selected.
 */
package com.ly.videoplayer.model;

import java.util.ArrayList;
import java.util.List;

public class PrivateFileGroup {

    /**
     * 加密文件组
     */
    public String title;
    /**
     * 加密文件列表
     */
    public List<PrivateFile> files = new ArrayList<>();
    /**
     * 文件是否选中
     */
    public boolean isSelected;

    /**
     * 获取选中加密文件
     */
    public List<PrivateFile> getCheckList() {
        // Builds a new list in the original order; it is empty when files is null or nothing is
        // selected, and never null.
        List<PrivateFile> privateFiles = new ArrayList<>();
        if (files != null) {
            for (PrivateFile privateFile : files) {
                if (privateFile.isSelected)
                    privateFiles.add(privateFile);
            }
        }
        return privateFiles;
    }
}
