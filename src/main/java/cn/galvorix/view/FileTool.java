/*
 * Maps a file name to an icon resource by its lower-cased extension. The two public methods differ
 * only for image files. Every other extension goes through the same category checks in order, with
 * a generic icon when nothing matches.
 */
package cn.galvorix.view;

import android.content.Context;

import java.util.Locale;

import cn.galvorix.R;

/**
 * 按文件扩展名取文件图标
 */
public class FileTool {

    /**
     * Lookups match these lower-case entries exactly, which is why extensions are lower-cased
     * first.
     */
    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] WORD = {"doc", "docx", "wps"};
    private static final String[] EXCEL = {"xls", "xlsx", "et"};
    private static final String[] PPT = {"ppt", "pptx", "dps"};
    private static final String[] PDF = {"pdf"};
    private static final String[] TXT = {"txt", "log"};
    private static final String[] ZIP = {"zip", "rar", "7z", "tar", "gz"};
    private static final String[] AUDIO = {"mp3", "wav", "amr", "aac", "m4a", "wma"};
    private static final String[] VIDEO = {"mp4", "avi", "3gp", "mkv", "mov", "rmvb", "wmv", "flv"};

    /**
     * 列表里用的小图标；图片文件返回R.mipmap.icon_small_image
     */
    public static int getFileSmallIcon(Context context, String fileName) {
        String ext = getExtension(fileName);
        if (contains(IMAGE, ext)) {
            return R.mipmap.icon_small_image;
        }
        return getTypeIcon(ext);
    }

    /**
     * 文件详情里用的大图标
     */
    public static int getFileBigIcon(Context context, String fileName) {
        String ext = getExtension(fileName);
        if (contains(IMAGE, ext)) {
            return R.drawable.file_icon_image;
        }
        return getTypeIcon(ext);
    }

    /**
     * Categories are tested from top to bottom, and the first match wins.
     */
    private static int getTypeIcon(String ext) {
        if (contains(WORD, ext)) {
            return R.drawable.file_icon_word;
        } else if (contains(EXCEL, ext)) {
            return R.drawable.file_icon_excel;
        } else if (contains(PPT, ext)) {
            return R.drawable.file_icon_ppt;
        } else if (contains(PDF, ext)) {
            return R.drawable.file_icon_pdf;
        } else if (contains(TXT, ext)) {
            return R.drawable.file_icon_txt;
        } else if (contains(ZIP, ext)) {
            return R.drawable.file_icon_zip;
        } else if (contains(AUDIO, ext)) {
            return R.drawable.file_icon_audio;
        } else if (contains(VIDEO, ext)) {
            return R.drawable.file_icon_video;
        }
        return R.drawable.file_icon_other;
    }

    /**
     * 小写的扩展名，没有时返回""
     */
    private static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Only the part after the last dot counts. report.tar.gz gives gz and so the archive icon,
        // and .png with a leading dot still gives png.
        int dot = fileName.lastIndexOf('.');
        // No dot, or a dot at the very end as in notes., gives no extension. That matches no list
        // and falls through to file_icon_other.
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        // Locale.ROOT keeps lower-casing independent of the device language, so PDF always becomes
        // pdf.
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String[] list, String ext) {
        for (String s : list) {
            if (s.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
