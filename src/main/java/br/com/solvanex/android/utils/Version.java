/*
 * Three-part major.minor.revision version number with value equality, field-by-field ordering, a
 * "1.2.3" text form and lenient parsing back from text. Serialization uses its own layout, a long
 * followed by the three ints, which readObject must read back in the same order.
 */
package br.com.solvanex.android.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.regex.Pattern;

public class Version implements Serializable, Comparable<Version> {
    private static final long serialVersionUID = 1L;

    private static final Pattern _versionParsePattern = Pattern.compile("\\.");

    private int _major;
    private int _minor;
    private int _revision;

    public Version() {
        this(0, 0, 0);
    }

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int revision) {
        _major = major;
        _minor = minor;
        _revision = revision;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        if (obj instanceof Version) {
            Version other = (Version) obj;

            equal = (other == this ||
                    (_major == other._major && _minor == other._minor && _revision == other._revision));
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Mixes the three fields with multiplier 37, consistent with equals; for example 1.2.3
        // gives (1*37+2)*37+3 = 1446.
        int hashCode = _major;
        hashCode = (hashCode * 37) + _minor;
        hashCode = (hashCode * 37) + _revision;

        return hashCode;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("%d.%d.%d", _major, _minor, _revision);
    }

    public static Version fromString(String versionStr) {
        Version version = new Version();
        String[] parts = _versionParsePattern.split(versionStr);
        try {
            if (parts.length > 0) {
                version._major = Integer.parseInt(parts[0]);

                if (parts.length > 1) {
                    version._minor = Integer.parseInt(parts[1]);

                    if (parts.length > 2) {
                        version._revision = Integer.parseInt(parts[2]);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // nothing to do here
        }
        return version;
    }

    @Override
    public int compareTo(Version rhs) {
        // Compares major, then minor, then revision, and returns the difference of the first pair
        // that differs, so 2.0.0 against 1.9.9 gives 1.
        if (_major != rhs._major) {
            return _major - rhs._major;
        }

        if (_minor != rhs._minor) {
            return _minor - rhs._minor;
        }

        return _revision - rhs._revision;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(serialVersionUID);
        out.writeInt(_major);
        out.writeInt(_minor);
        out.writeInt(_revision);
    }

    /**
     * Reads the same four values that writeObject wrote, so changing one method without the other
     * breaks objects that were already stored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // serialized version, currently not evaluated
        in.readLong();
        _major = in.readInt();
        _minor = in.readInt();
        _revision = in.readInt();
    }
}
