package com.weltara.sdk.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CodecsTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void aGamePacketSurvivesCompressEncryptAndHex() {
        byte[] packet = "{\"id\":12,\"level\":3,\"name\":\"player\"}".getBytes(StandardCharsets.UTF_8);
        // Compress, encrypt, then hex; the next line undoes them in reverse order.
        String wire = HEX.byte2Hex(AES.encrypt(ZLib.compress(packet), KEY));
        assertArrayEquals(packet, ZLib.uncompress(AES.decrypt(HEX.hex2Byte(wire), KEY)));
    }

    @Test
    public void decryptDropsThePaddingThatEncryptAdded() {
        byte[] clear = "seventeen bytes!!".getBytes(StandardCharsets.US_ASCII);
        byte[] cipher = AES.encrypt(clear, KEY);
        // 17 clear bytes give 33 cipher bytes; decrypt must drop all that encrypt added.
        assertEquals(33, cipher.length);
        assertArrayEquals(clear, AES.decrypt(cipher, KEY));

        // Exactly 16 bytes checks the round trip at the block boundary.
        byte[] block = "exactly 16 bytes".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(block, AES.decrypt(AES.encrypt(block, KEY), KEY));
    }

    @Test
    public void jsonTurnsIntoMapsAndBack() throws Exception {
        HashMap<String, Object> map = JsonUtil.jsonToHashMap(new JSONObject("{\"type\":\"google\",\"amount\":\"5\",\"tags\":[\"a\",{\"b\":1}]}"));
        assertEquals("google", MapUtil.getStringValue(map, "type"));
        // "amount" is the string "5"; getIntValue still gives 5, and 0 for a missing key.
        assertEquals(5, MapUtil.getIntValue(map, "amount"));
        assertEquals(0, MapUtil.getIntValue(map, "missing"));
        // Nested arrays come back as Lists and nested objects as Maps.
        assertEquals(1, ((Map<?, ?>) ((List<?>) map.get("tags")).get(1)).get("b"));

        HashMap<String, String> params = new HashMap<>();
        params.put("errorCode", "3");
        assertEquals("{\"errorCode\":\"3\"}", JsonUtil.MapToJson(params));
    }
}
