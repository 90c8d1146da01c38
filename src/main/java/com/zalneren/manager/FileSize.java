/*
 * Turns a byte count into text with a 1024-based unit, e.g. 1536 gives "1.5 KB"; zero or negative
 * sizes give "0".
 */
package com.zalneren.manager;

import java.text.DecimalFormat;

public class FileSize {
    public static String readableFileSize(long fileSize){
        if (fileSize<=0){
            return "0";
        }
        String[] sizeUnits={"B","KB","MB","GB","TB"};
        double fileSizeDouble=fileSize;
        // Floor of the log base 1024 picks the unit.
        int unitIndex= (int) (Math.log10(fileSizeDouble)/Math.log10(1024));
        DecimalFormat df=new DecimalFormat("#,##0.#");
        return df.format(fileSizeDouble/Math.pow(1024,unitIndex))+" "+sizeUnits[unitIndex];
    }
}
