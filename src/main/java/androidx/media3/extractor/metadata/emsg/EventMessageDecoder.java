/*
 * Decodes metadata sample buffers into Metadata, picking the format from the classId given at
 * construction. With classId 0 the whole buffer is read as one event message: two null-terminated
 * strings, two 64-bit values, and the remaining bytes as payload. Any other classId parses a
 * section that must begin with the application information table id. It walks each application
 * entry and its descriptors, builds AppInfoTable entries from a URL base and a URL path, and
 * returns null when none are found.
 */
package androidx.media3.extractor.metadata.emsg;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTable;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTableDecoder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class EventMessageDecoder extends SimpleMetadataDecoder {
    /**
     * Selects the branch in decode: 0 for event messages, any other value for application
     * information tables.
     */
    public final int classId;

    public EventMessageDecoder(int classId) {
        this.classId = classId;
    }

    @Override
    public final Metadata decode(MetadataInputBuffer metadataInputBuffer, ByteBuffer byteBuffer) {
        Metadata metadata = null;
        switch (this.classId) {
            case 0:
                // Reads from offset 0 of the backing array up to the buffer's limit, ignoring the
                // buffer's current position.
                ParsableByteArray parsableByteArray = new ParsableByteArray(byteBuffer.array(), byteBuffer.limit());
                String schemeIdUri = parsableByteArray.readNullTerminatedString();
                // Each requireNonNull throws a NullPointerException when its string read returns
                // null.
                Objects.requireNonNull(schemeIdUri);
                String value = parsableByteArray.readNullTerminatedString();
                Objects.requireNonNull(value);
                // Arguments are evaluated left to right, so the two longs are read in order and
                // the payload copy starts just after them and runs to the limit; the copy is empty
                // when nothing follows.
                return new Metadata(new EventMessage(schemeIdUri, value, parsableByteArray.readLong(), parsableByteArray.readLong(), Arrays.copyOfRange(parsableByteArray.getData(), parsableByteArray.getPosition(), parsableByteArray.limit())));
            default:
                // Only application information tables are decoded
                if (byteBuffer.get() == AppInfoTableDecoder.APPLICATION_INFORMATION_TABLE_ID) {
                    // get() only advances the ByteBuffer; the bit array is built over the same
                    // array from offset 0, so it starts on the table id byte again.
                    ParsableBitArray sectionData = new ParsableBitArray(byteBuffer.array(), byteBuffer.limit());
                    // Skips the 8-bit table id and 4 more bits to reach the 12-bit section length.
                    sectionData.skipBits(12);
                    // After that read the position is byte 3, so sectionEnd counts from there and
                    // stops 4 bytes short of the section end; for a length of 100, sectionEnd is
                    // 100 + 3 - 4 = 99.
                    int sectionEnd = sectionData.readBits(12) + sectionData.getBytePosition() - 4;
                    // 44 bits from byte 3 lead to bit 68, and the next 12-bit length ends on bit
                    // 80, byte 10, so the following skipBytes starts byte aligned.
                    sectionData.skipBits(44);
                    sectionData.skipBytes(sectionData.readBits(12));
                    // These 16 bits are not read; the application loop is bounded by sectionEnd
                    // instead.
                    sectionData.skipBits(16);
                    ArrayList<AppInfoTable> appInfoTables = new ArrayList<>();
                    while (sectionData.getBytePosition() < sectionEnd) {
                        // Each application entry is 48 skipped bits, an 8-bit control code, 4
                        // skipped bits and a 12-bit descriptor loop length that sets
                        // applicationEnd.
                        sectionData.skipBits(48);
                        int controlCode = sectionData.readBits(8);
                        sectionData.skipBits(4);
                        int applicationEnd = sectionData.readBits(12) + sectionData.getBytePosition();
                        // Reset for each application, so URL parts never carry over from one entry
                        // to the next.
                        String urlPath = null;
                        String urlBase = null;
                        while (sectionData.getBytePosition() < applicationEnd) {
                            int descriptorTag = sectionData.readBits(8);
                            // Each descriptor is an 8-bit tag and an 8-bit length; descriptorEnd
                            // lets unread or partly read descriptors be skipped below.
                            int descriptorEnd = sectionData.readBits(8) + sectionData.getBytePosition();
                            if (descriptorTag == 2) {
                                int protocolId = sectionData.readBits(16);
                                sectionData.skipBits(8);
                                if (protocolId == 3) {
                                    // Each string read overwrites urlBase, so the last one in the
                                    // descriptor wins.
                                    while (sectionData.getBytePosition() < descriptorEnd) {
                                        int urlBaseLength = sectionData.readBits(8);
                                        byte[] bytes = new byte[urlBaseLength];
                                        sectionData.readBytes(bytes, 0, urlBaseLength);
                                        urlBase = new String(bytes, StandardCharsets.US_ASCII);
                                        int urlExtensionCount = sectionData.readBits(8);
                                        for (int i = 0; i < urlExtensionCount; i++) {
                                            sectionData.skipBytes(sectionData.readBits(8));
                                        }
                                    }
                                }
                            } else if (descriptorTag == 21) {
                                // The URL path takes every byte left in the descriptor after the
                                // tag and length.
                                int length = descriptorEnd - sectionData.getBytePosition();
                                byte[] bytes = new byte[length];
                                sectionData.readBytes(bytes, 0, length);
                                urlPath = new String(bytes, StandardCharsets.US_ASCII);
                            }
                            // Re-seeks to descriptorEnd whatever was read, so unknown tags are
                            // skipped and a descriptor whose strings stop early does not shift the
                            // rest of the parse.
                            sectionData.setPosition(descriptorEnd * 8);
                        }
                        // The same resync for the whole application entry, whatever its
                        // descriptors consumed.
                        sectionData.setPosition(applicationEnd * 8);
                        // Entries missing either part are dropped; otherwise base and path are
                        // joined, so base "a/" and path "b" give "a/b".
                        if (urlBase != null && urlPath != null) {
                            appInfoTables.add(new AppInfoTable(controlCode, urlBase.concat(urlPath)));
                        }
                    }
                    // An empty list yields null rather than an empty Metadata.
                    if (!appInfoTables.isEmpty()) {
                        metadata = new Metadata(appInfoTables);
                    }
                }
                break;
        }
        return metadata;
    }
}
