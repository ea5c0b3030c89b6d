/*
 * Appends text to a file under the external storage root, and reads a file there back as lines.
 * Both methods build the final path by string concatenation onto the storage root path, so
 * separators have to be part of the arguments: dir "/logs/" with fileName "a.txt" gives
 * <root>/logs/a.txt. I/O errors are printed and swallowed, never thrown.
 */
package com.calrezo.tools;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextFileUtils {

    public void appendToFile(String dir,String fileName, String content){
        // If the directory cannot be created, the later createNewFile or FileWriter step fails,
        // its exception is printed, and the call returns without writing.
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        if(!file.exists()){
            file.mkdirs();
        }
        dir = Environment.getExternalStorageDirectory().getPath()+dir;
        file = new File(dir+fileName);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter writer;
        try {
            // The true argument opens the file in append mode. No newline is added, so callers
            // that want separate lines for readLines must include their own line breaks.
            writer = new FileWriter(dir+fileName, true);
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the directory or file is missing or reading fails. An
     * existing empty file gives an empty list.
     */
    public List<String> readLines(String dir, String fileName){
        List<String> lines = null;
        File file =  new File(Environment.getExternalStorageDirectory(), dir);
        if(file.exists()){
            dir = Environment.getExternalStorageDirectory().getPath()+dir;
            file = new File(dir+fileName);
            if(file.exists()){
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    try {
                        String nextLine = null;
                        List<String> readLines = new ArrayList<String>();
                        while((nextLine=reader.readLine())!=null){
                            readLines.add(nextLine);
                        }
                        // lines is assigned only after the loop finishes, so a read error partway
                        // through returns null rather than a partial list.
                        lines = readLines;
                    } finally {
                        reader.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return lines;
    }
}
