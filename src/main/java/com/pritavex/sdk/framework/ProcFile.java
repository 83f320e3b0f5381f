package com.pritavex.sdk.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A file of /proc read whole into contents.
 */
abstract class ProcFile implements Parcelable {

    protected final String contents;

    protected ProcFile(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(new File(path))) {
            contents = new String(HexEncoder.readStream(in, -1), StandardCharsets.UTF_8).trim();
        }
    }

    protected ProcFile(Parcel in) {
        contents = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contents);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
