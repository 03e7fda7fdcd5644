/*
 * Computes a CRC32 over a zip file's central directory. findEndRecord locates the End Of Central
 * Directory record and reads the directory's size and offset into a CentralDirectory, and
 * computeCentralDirectoryCrc then checksums exactly that byte range. computeZipCrc opens the file
 * read-only, chains the two calls, and closes the file even when either call throws.
 */
package app.multidex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipCrcReader {

    static long computeZipCrc(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            return computeCentralDirectoryCrc(raf, findEndRecord(raf));
        } finally {
            raf.close();
        }
    }

    // CRC32 over the bytes of the central directory.
    static long computeCentralDirectoryCrc(RandomAccessFile raf, CentralDirectory directory) throws IOException {
        CRC32 crc = new CRC32();

        long remaining = directory.centralDirSize;
        raf.seek(directory.centralDirOffset);

        // Reads in blocks of at most 16 KiB, never asking for more than remains. The loop ends
        // when remaining reaches zero or when read returns -1 at end of file, so a truncated file
        // yields a CRC over fewer bytes.
        int readLength = (int) Math.min(16384, remaining);
        byte[] buffer = new byte[16384];
        int read = raf.read(buffer, 0, readLength);
        while (read != -1) {
            crc.update(buffer, 0, read);
            remaining -= read;
            if (remaining == 0) {
                break;
            }
            read = raf.read(buffer, 0, (int) Math.min(16384, remaining));
        }

        return crc.getValue();
    }

    // Scans backwards from the end of the file for the End Of Central Directory record.
    static CentralDirectory findEndRecord(RandomAccessFile raf) throws IOException {
        // The record is at least 22 bytes long. The scan starts where a record without a comment
        // would begin and steps back one byte at a time, up to 64 KiB, to allow for a trailing
        // comment.
        long scanOffset = raf.length() - 22;
        if (scanOffset < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        long stopOffset = scanOffset - 65536;
        if (stopOffset < 0) {
            stopOffset = 0;
        }
        // Zip fields are little-endian but readInt reads big-endian, so the signature is
        // byte-reversed to match, as are the size and offset below.
        final int endSig = Integer.reverseBytes(0x06054b50);
        while (true) {
            raf.seek(scanOffset);
            if (raf.readInt() == endSig) {
                break;
            }

            scanOffset--;
            if (scanOffset < stopOffset) {
                throw new ZipException("End Of Central Directory signature not found");
            }
        }

        // Skips the four 2-byte disk-number and entry-count fields to reach the directory size and
        // then its offset; masking with 0xFFFFFFFFL keeps both unsigned.
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);
        raf.skipBytes(2);
        CentralDirectory directory = new CentralDirectory();
        directory.centralDirSize = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        directory.centralDirOffset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
        return directory;
    }

    static class CentralDirectory {
        long centralDirOffset;
        long centralDirSize;
    }
}
