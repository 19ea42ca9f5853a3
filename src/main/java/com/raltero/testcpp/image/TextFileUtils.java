/*
 * Exports a session's gaze samples as a comma-separated .txt file in the external Download folder
 * and opens a share chooser for it. exportAndShare writes first and shares only when writeTextFile
 * returned a path. An IOException is logged and nothing is shared.
 */
package com.raltero.testcpp.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.core.model.GazeSample;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TextFileUtils {

    private static String writeTextFile(List<GazeSample> gazeSamples, ClientSession session) throws IOException {
        File exportDir = new File(Environment.getExternalStorageDirectory(), "Download");
        // Returns null when the folder is absent and cannot be created, which exportAndShare
        // treats as nothing to share.
        if (!exportDir.exists() && !exportDir.mkdirs()) {
            return null;
        }
        // The pattern ends with a space, so that space sits just before .txt, and toLowerCase
        // lowercases the month abbreviation.
        String nameFormat = "dd-MMM-yyyy_HH-mm-ss ";
        SimpleDateFormat dateFormat = new SimpleDateFormat(nameFormat, Locale.US);
        Date now = new Date(System.currentTimeMillis());
        String date = dateFormat.format(now).toLowerCase();
        String name = session.getName() + "_" + date + ".txt";

        File file = new File(exportDir, name);
        FileWriter fileWriter = new FileWriter(file);

        String[] header = {"Index", "Seconds", "Left X", "Left Y", "Left Eye Center X",
                "Left Eye Center Y", "Left Vert Speed",
                "Left Horyz Speed", "Right X",
                "Right Y", "Right Eye Center X",
                "Right Eye Center Y", "Right Vert Speed",
                "Right Horyz Speed", "Iris"};

        // Every header and value is followed by a comma, so each line ends in a trailing comma
        // before the newline.
        for (int j = 0; j < header.length; j++) { //Write the column name in the first line
            fileWriter.append(header[j]);
            fileWriter.append(',');
        }
        fileWriter.append('\n');

        int i = 0;
        for (GazeSample sample : gazeSamples) {//Write the Data rows
            List<String> list = new ArrayList<>();
            list.add(String.valueOf(i++));
            // Elapsed time divided by 1000.0 fills the Seconds column, so 1500 becomes 1.5.
            list.add(String.valueOf(sample.getElapsedTime() / 1000.0));
            list.add(String.valueOf(sample.getLeftPupil().x));
            list.add(String.valueOf(sample.getLeftPupil().y));
            // The eye centre columns repeat the first sample's pupils on every row. An empty list
            // writes the header only, so get(0) is never reached.
            list.add(String.valueOf(gazeSamples.get(0).getLeftPupil().x));
            list.add(String.valueOf(gazeSamples.get(0).getLeftPupil().y));
            // Y velocity goes under the vertical speed heading and X velocity under the horizontal
            // one, matching the header order.
            list.add(String.valueOf(sample.getVelocityY()));
            list.add(String.valueOf(sample.getVelocityX()));
            list.add(String.valueOf(sample.getRightPupil().x));
            list.add(String.valueOf(sample.getRightPupil().y));
            list.add(String.valueOf(gazeSamples.get(0).getRightPupil().x));
            list.add(String.valueOf(gazeSamples.get(0).getRightPupil().y));
            list.add(String.valueOf(sample.getVelocityRightY()));
            list.add(String.valueOf(sample.getVelocityRightX()));
            // The Iris column holds the session distance, which is the same on every row.
            list.add(String.valueOf(session.getDistance()));
            for (String value : list) {
                fileWriter.append(value);
                fileWriter.append(',');
            }
            fileWriter.append('\n');
        }

        fileWriter.flush();
        fileWriter.close();
        return file.getPath();
    }

    public static void exportAndShare(Context context, List<GazeSample> gazeSamples, ClientSession session) {
        String path = null;
        try {
            path = writeTextFile(gazeSamples, session);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (path != null) {
            shareFile(path, context);
        }
    }

    private static void shareFile(String path, Context context) {
        Log.i("TextFileUtils", "shareIt: path = " + path);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        context.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
}
