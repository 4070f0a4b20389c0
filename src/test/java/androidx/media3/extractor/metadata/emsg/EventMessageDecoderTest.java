/*
 * Checks that EventMessageDecoder reads raw bytes by class id. With 0 it reads an event message of
 * two zero-terminated strings, two longs and a payload. With 1 it reads an application information
 * table whose URL joins a base and a path. ait builds such a table byte by byte, so single parts
 * can be changed or left out.
 */
package androidx.media3.extractor.metadata.emsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// media3's utilities read Android's system properties.
@RunWith(RobolectricTestRunner.class)
public class EventMessageDecoderTest {
    /**
     * Wraps the bytes as the buffer's data and decodes them with a new decoder for that class id.
     */
    private static Metadata decode(int classId, byte[] bytes) {
        MetadataInputBuffer input = new MetadataInputBuffer();
        input.data = ByteBuffer.wrap(bytes);
        return new EventMessageDecoder(classId).decode(input);
    }

    @Test
    public void decodesEventMessage() {
        // The buffer is 29 bytes: 9 for "urn:a", "v1" and their terminators, 8 for each of the two
        // longs, and 4 of payload, so the message data runs to the very end.
        ByteBuffer emsg = ByteBuffer.allocate(29);
        emsg.put("urn:a\0v1\0".getBytes(StandardCharsets.US_ASCII)).putLong(1000).putLong(7).put(new byte[] {1, 2, 3, 4});

        EventMessage message = (EventMessage) decode(0, emsg.array()).get(0);

        assertEquals("urn:a", message.schemeIdUri);
        assertEquals("v1", message.value);
        assertEquals(1000, message.durationMs);
        assertEquals(7, message.id);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, message.messageData);
    }

    @Test
    public void decodesApplicationInformationTable() {
        Metadata metadata = decode(1, ait(0x74, true, true));

        assertEquals(1, metadata.length());
        AppInfoTable table = (AppInfoTable) metadata.get(0);
        assertEquals(AppInfoTable.CONTROL_CODE_AUTOSTART, table.controlCode);
        assertEquals("http://example.com/app/index.html", table.url);
    }

    @Test
    public void otherTablesAndIncompleteEntriesGiveNull() {
        // Each case changes one part of the passing input: table id 0x75 instead of 0x74, no URL
        // base descriptor, or no path descriptor.
        assertNull(decode(1, ait(0x75, true, true)));
        assertNull(decode(1, ait(0x74, false, true)));
        assertNull(decode(1, ait(0x74, true, false)));
    }

    /**
     * One application entry with a transport protocol descriptor (HTTP, URL base) and a simple
     * application location descriptor (the path), each left out on request.
     */
    private static byte[] ait(int tableId, boolean withUrlBase, boolean withPath) {
        byte[] base = "http://example.com/".getBytes(StandardCharsets.US_ASCII);
        byte[] path = "app/index.html".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream descriptors = new ByteArrayOutputStream();
        if (withUrlBase) {
            descriptors.write(2);
            // The body length after the tag and length bytes is 4 fixed bytes, the 19-byte base
            // and a closing zero, so 24.
            descriptors.write(5 + base.length);
            descriptors.writeBytes(new byte[] {0, 3, 0, (byte) base.length});
            descriptors.writeBytes(base);
            descriptors.write(0);
        }
        if (withPath) {
            descriptors.write(21);
            descriptors.write(path.length);
            descriptors.writeBytes(path);
        }
        // The 9 is the entry's fixed part written below: an int, a short, the control code byte
        // and the 2-byte descriptor loop length. With both descriptors this gives 9 + 26 + 16 =
        // 51.
        int entriesLength = 9 + descriptors.size();
        // Everything after the length field: 7 bytes, the loop length, the entry and the CRC.
        int sectionLength = 7 + 2 + entriesLength + 4;
        // The table id and the length field come first and aren't counted, so the buffer is 3 + 64
        // = 67 bytes with both descriptors. The last 4 bytes are never written, so the CRC stays
        // zero.
        ByteBuffer section = ByteBuffer.allocate(3 + sectionLength);
        section.put((byte) tableId).putShort((short) (0xB000 | sectionLength));
        section.put(new byte[] {0, 0x10, (byte) 0xC1, 0, 0, (byte) 0xF0, 0});
        section.putShort((short) (0xF000 | entriesLength));
        section.putInt(0x0000_0001).putShort((short) 2).put((byte) AppInfoTable.CONTROL_CODE_AUTOSTART);
        section.putShort((short) (0xF000 | descriptors.size())).put(descriptors.toByteArray());
        return section.array();
    }
}
