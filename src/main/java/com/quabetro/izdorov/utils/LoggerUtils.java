/*
 * Appends timestamped entries to logText.txt in the directory FileManagerService gives for etc
 * data, and trims that file once its line count passes Constants.LOGGER_LINES_COUNT. Each
 * logMessage overload writes one entry, closes the writer and then calls sizeCheck, so trimming
 * reads a file that already holds the new entry. flushLoggerFile empties the file. The
 * synchronized methods all lock on the LoggerUtils class, so appends, the trims they trigger and
 * clears never interleave. sizeCheck itself is not synchronized and holds that lock only when a
 * logMessage call runs it.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.service.FileManagerService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.http.client.methods.HttpGet;

public class LoggerUtils {

    /**
     * Write request line of a GET request to log.
     */
    public static synchronized void logMessage(HttpGet httpdata) {
        // Each entry is the formatted current time on its own line, then the request line, then
        // two newLine calls. A single-line message therefore adds three lines, the last of them a
        // blank separator.
        String message = DateUtil.formatDate(new Date(), R.string.format_date_type3) + "\n";
        message += httpdata.getRequestLine().toString();

        BufferedWriter bw = null;
        try {
            // The true flag opens the file for appending, and the file is created if it is absent.
            bw =  new BufferedWriter(new FileWriter(FileManagerService.instance.getAbsolutePathToEtc()+"/logText.txt", true));
            bw.write(message);
            bw.newLine();
            bw.newLine();
            bw.flush();
            // Closing before sizeCheck matters because sizeCheck reopens the same path and must
            // count the entry just written. The close in finally has no effect on an already
            // closed writer; it only matters when write or flush throws.
            bw.close();

            // Check file length in lines.
            // If it exceeds the allowed count shorten it
            sizeCheck();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Write request data to log.
     */
    public static synchronized void logMessage(String httpdata) {
        // Works like the HttpGet overload but logs the given text unchanged. A multi-line string
        // adds one line for each line it holds.
        String message = DateUtil.formatDate(new Date(), R.string.format_date_type3) + "\n";
        message += httpdata;

        BufferedWriter bw = null;
        try {
            bw =  new BufferedWriter(new FileWriter(FileManagerService.instance.getAbsolutePathToEtc()+"/logText.txt", true));
            bw.write(message);
            bw.newLine();
            bw.newLine();
            bw.flush();
            bw.close();

            // Check file length in lines.
            // If it exceeds the allowed count shorten it
            sizeCheck();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized void flushLoggerFile() {
        PrintWriter writer = null;
        try {
            // Opening a PrintWriter on a file name truncates the file to zero length, so printing
            // an empty string leaves it empty.
            writer = new PrintWriter(FileManagerService.instance.getAbsolutePathToEtc()+"/logText.txt");
            writer.print("");
            writer.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Check log file length in lines.
     * If it is bigger than the count specified in Constants
     * keep only the second half of the lines.
     */
    public static void sizeCheck() {
        try {
            String content = "";
            File file = new File(FileManagerService.instance.getAbsolutePathToEtc() + "/logText.txt");
            // This first pass reads to the end only so that getLineNumber can count the lines.
            LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(file));
            while((lineNumberReader.readLine()) != null){}
            int lines = lineNumberReader.getLineNumber();
            if (lines > Constants.LOGGER_LINES_COUNT) {
                lineNumberReader.close();
                lineNumberReader = new LineNumberReader(new FileReader(file));
                String message = lineNumberReader.readLine();
                int n = 0;
                while (message != null) {
                    // Keeps only lines whose index is greater than half the count. With 10 lines,
                    // lines/2 is 5, so indices 6 to 9 survive and four lines are kept.
                    if (n > (lines / 2)) {
                        content += message + "\n";
                    }
                    message = lineNumberReader.readLine();
                    n++;
                }
                // The file is deleted and then rewritten in append mode, which creates a fresh
                // file holding only the kept lines, each ended with "\n".
                file.delete();

                BufferedWriter bw = new BufferedWriter(new FileWriter(FileManagerService.instance.getAbsolutePathToEtc() + "/logText.txt", true));
                bw.write(content);
                bw.flush();
                bw.close();
            }
            lineNumberReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
