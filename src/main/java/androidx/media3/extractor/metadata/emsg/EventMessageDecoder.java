package androidx.media3.extractor.metadata.emsg;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTable;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Decodes one of two formats chosen by classId: 0 reads an event message, any other value reads
 * the table format below.
 */
public final class EventMessageDecoder extends SimpleMetadataDecoder {
    public final int classId;

    public EventMessageDecoder(int i) {
        this.classId = i;
    }

    @Override // SimpleMetadataDecoder
    public final Metadata decode(MetadataInputBuffer metadataInputBuffer, ByteBuffer byteBuffer) {
        Metadata metadata = null;
        switch (this.classId) {
            // Layout: two null-terminated strings, two longs, then every remaining byte as the
            // message data.
            case 0:
                ParsableByteArray parsableByteArray = new ParsableByteArray(byteBuffer.array(), byteBuffer.limit());
                String readNullTerminatedString = parsableByteArray.readNullTerminatedString();
                // Throws a NullPointerException instead of building a message with a null string.
                readNullTerminatedString.getClass();
                String readNullTerminatedString2 = parsableByteArray.readNullTerminatedString();
                readNullTerminatedString2.getClass();
                return new Metadata(new EventMessage(readNullTerminatedString, readNullTerminatedString2, parsableByteArray.readLong(), parsableByteArray.readLong(), Arrays.copyOfRange(parsableByteArray.getData(), parsableByteArray.getPosition(), parsableByteArray.limit())));
            default:
                // Only application information tables are decoded
                if (byteBuffer.get() == 116) {
                    // Reads from byte 0 of the backing array, so the table id byte checked above
                    // is counted again here.
                    ParsableBitArray vorbisBitArray = new ParsableBitArray(byteBuffer.array(), byteBuffer.limit());
                    vorbisBitArray.skipBits(12);
                    // End of the entries, 4 bytes before the end of the section; e.g. a length of
                    // 100 read at byte 3 gives 99.
                    int readBits = vorbisBitArray.readBits(12) + vorbisBitArray.getBytePosition() - 4;
                    vorbisBitArray.skipBits(44);
                    vorbisBitArray.skipBytes(vorbisBitArray.readBits(12));
                    vorbisBitArray.skipBits(16);
                    ArrayList arrayList = new ArrayList();
                    // Each pass reads one entry; only entries that set both strings are kept.
                    while (vorbisBitArray.getBytePosition() < readBits) {
                        vorbisBitArray.skipBits(48);
                        int c = vorbisBitArray.readBits(8);
                        vorbisBitArray.skipBits(4);
                        int readBits2 = vorbisBitArray.readBits(12) + vorbisBitArray.getBytePosition();
                        String str = null;
                        String str2 = null;
                        while (vorbisBitArray.getBytePosition() < readBits2) {
                            int readBits3 = vorbisBitArray.readBits(8);
                            int readBits4 = vorbisBitArray.readBits(8) + vorbisBitArray.getBytePosition();
                            if (readBits3 == 2) {
                                int readBits5 = vorbisBitArray.readBits(16);
                                vorbisBitArray.skipBits(8);
                                if (readBits5 == 3) {
                                    // Each string read overwrites str2, so the last one in the
                                    // descriptor wins.
                                    while (vorbisBitArray.getBytePosition() < readBits4) {
                                        int readBits6 = vorbisBitArray.readBits(8);
                                        byte[] bytes = new byte[readBits6];
                                        vorbisBitArray.readBytes(bytes, 0, readBits6);
                                        str2 = new String(bytes, StandardCharsets.US_ASCII);
                                        int readBits7 = vorbisBitArray.readBits(8);
                                        for (int i = 0; i < readBits7; i++) {
                                            vorbisBitArray.skipBytes(vorbisBitArray.readBits(8));
                                        }
                                    }
                                }
                            } else if (readBits3 == 21) {
                                int length = readBits4 - vorbisBitArray.getBytePosition();
                                byte[] bytes = new byte[length];
                                vorbisBitArray.readBytes(bytes, 0, length);
                                str = new String(bytes, StandardCharsets.US_ASCII);
                            }
                            // Jumps to the descriptor's declared end whatever was consumed, which
                            // also skips descriptors with other tags.
                            vorbisBitArray.setPosition(readBits4 * 8);
                        }
                        vorbisBitArray.setPosition(readBits2 * 8);
                        if (str2 != null && str != null) {
                            arrayList.add(new AppInfoTable(c, str2.concat(str)));
                        }
                    }
                    // Returns null rather than empty metadata when no entry had both strings.
                    if (!arrayList.isEmpty()) {
                        metadata = new Metadata(arrayList);
                    }
                }
                break;
        }
        return metadata;
    }
}
