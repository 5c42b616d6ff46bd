/*
 * Pins down how the app's own helpers DTH, IDCardUtil and JsonReadUtil behave by asserting results
 * for ordinary, empty, null and malformed input. The Enclosed runner runs two nested groups: Plain
 * runs as ordinary JUnit, and Android runs under Robolectric so that it can read packaged assets.
 * The identity-number tests build 18-character numbers from a fixed prefix, an eight-digit birth
 * date and "123". They then search the 11 possible check characters for the ones IDCardUtil
 * accepts.
 */
package com.raldelia.live.util;

import com.alibaba.fastjson.JSONArray;
import com.raldelia.live.util.CityPicker.binding.JsonReadUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the app's own core helpers that the job tests do not reach. */
@RunWith(Enclosed.class)
public class CoreRulesTest {

    public static class Plain {
        @Test
        public void dthStrAndIntNeverFail() {
            // DTH.getStr must never throw or return null: null gives "", or the given fallback. An
            // empty string is returned as is rather than being replaced by the fallback.
            assertEquals("", DTH.getStr(null));
            assertEquals("tcp", DTH.getStr(null, "tcp"));
            assertEquals("", DTH.getStr("", "tcp"));
            // A BigDecimal must come out in plain notation, so 1E+3 gives "1000" and not its
            // scientific toString.
            assertEquals("1000", DTH.getStr(new BigDecimal("1E+3")));
            // A Map is turned into compact JSON text.
            assertEquals("{\"a\":1}", DTH.getStr(Map.of("a", 1)));

            assertEquals(0, DTH.getInt(null));
            // Surrounding spaces are trimmed and leading zeros dropped, so " 0123 " gives 123.
            assertEquals(123, DTH.getInt(" 0123 "));
            // Fractions are truncated, not rounded: "12.5" and 12.9 both give 12.
            assertEquals(12, DTH.getInt("12.5"));
            assertEquals(12, DTH.getInt(12.9d));
            // Text that cannot be parsed, including the empty string, gives 0 instead of throwing.
            assertEquals(0, DTH.getInt("abc"));
            assertEquals(0, DTH.getInt(""));
        }

        @Test
        public void dthMapAndListFromObjectsOrJsonText() {
            Map m = Map.of("a", 1);
            // An object that is already a Map is returned as the same instance, not a copy.
            assertSame(m, DTH.getMap(m));
            assertEquals(1, DTH.getMap(" {\"a\":1}").get("a"));
            // JSON text that is an array or is broken gives null, not an empty map.
            assertNull(DTH.getMap("[1]"));
            assertNull(DTH.getMap("{broken"));
            assertNull(DTH.getMap(null));

            JSONArray list = JSONArray.parseArray("[1,2]");
            assertSame(list, DTH.getList(list));
            assertEquals(2, DTH.getList("[1,2]").size());
            assertNull(DTH.getList("{\"a\":1}"));
            // Values that are neither a list nor JSON array text, such as a number, give null.
            assertNull(DTH.getList(5));
        }

        @Test
        public void idCardFormatDateAndCheckDigit() {
            assertTrue(IDCardUtil.isValid("11010519491231002X"));
            // The check character X is accepted in either case.
            assertTrue(IDCardUtil.isValid("11010519491231002x"));
            assertFalse(IDCardUtil.isValid("110105194912310021"));
            assertFalse(IDCardUtil.isValid("11010519491231002"));
            assertFalse(IDCardUtil.isValid("1101051949123100A2"));
            assertFalse(IDCardUtil.isValid(null));
            // 29 February 1999 (not a leap year) gives zero accepted check characters, so the
            // birth date is checked on its own and not only through the check digit.
            assertEquals(0, checkCharsAccepted("11010519990229123"));
            assertEquals(0, checkCharsAccepted("11010519991301123"));
            // A birth date of tomorrow is rejected for every check character.
            assertEquals(0, checkCharsAccepted("110105" + ymd(LocalDate.now().plusDays(1)) + "123"));
        }

        @Test
        public void idCardAgeBoundsOfTheCertification() {
            LocalDate today = LocalDate.now();
            // A person born exactly 18 years ago today is accepted, but one born a day later is
            // still 17 and is rejected.
            assertTrue(accepted(born(today.minusYears(18))));
            assertFalse(accepted(born(today.minusYears(18).plusDays(1))));
            // Born 61 years ago plus one day means aged 60 until tomorrow, so accepted; born
            // exactly 61 years ago is rejected.
            assertTrue(accepted(born(today.minusYears(61).plusDays(1))));
            assertFalse(accepted(born(today.minusYears(61))));
        }

        /** As the certification screen decides: a valid number of someone aged 18 to 60. */
        private static boolean accepted(String id) {
            return IDCardUtil.isValid(id) && IDCardUtil.getAge(id) >= 18 && IDCardUtil.getAge(id) <= 60;
        }

        /** A valid number for this birth date: the one check character of the 11 that passes. */
        private static String born(LocalDate date) {
            String body = "110105" + ymd(date) + "123";
            // A valid date must leave exactly one check character out of the 11 that passes, which
            // shows the check digit decides the result.
            assertEquals(1, checkCharsAccepted(body));
            for (char c : "0123456789X".toCharArray()) {
                if (IDCardUtil.isValid(body + c)) {
                    return body + c;
                }
            }
            // Cannot be reached once the assertion above has found one passing character.
            throw new AssertionError();
        }

        private static int checkCharsAccepted(String body) {
            int n = 0;
            for (char c : "0123456789X".toCharArray()) {
                n += IDCardUtil.isValid(body + c) ? 1 : 0;
            }
            return n;
        }

        private static String ymd(LocalDate d) {
            return d.format(DateTimeFormatter.BASIC_ISO_DATE);
        }
    }

    /**
     * Robolectric supplies an application context whose assets JsonReadUtil can open.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Android {
        /** The city picker reads the asset with org.json: header rows "0", "1", then cities grouped by letter. */
        @Test
        public void cityAssetAsTheCityPickerReadsIt() throws Exception {
            android.content.Context app = RuntimeEnvironment.getApplication();
            // A missing asset gives an empty string rather than an exception.
            assertEquals("", JsonReadUtil.getJsonStr(app, "nocity.json"));
            org.json.JSONArray cities = new JSONObject(JsonReadUtil.getJsonStr(app, "allcity.json")).getJSONArray("City");
            assertEquals("0", cities.getJSONObject(0).getString("key"));
            assertEquals("1", cities.getJSONObject(1).getString("key"));
            // Starting at "A" with a >= comparison lets letters repeat but never go backwards.
            String prev = "A";
            // Starts at index 2 to skip the two header rows checked above.
            for (int i = 2; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                String key = c.getString("key");
                String full = c.getString("full");
                assertTrue(key, key.matches("[A-Z]") && key.compareTo(prev) >= 0);
                assertTrue(full, full.matches("[a-z]+") && full.startsWith(key.toLowerCase()));
                assertTrue(c.getString("first").matches("[a-z]+"));
                assertTrue(c.getString("code").matches("\\d{6}"));
                assertFalse(c.getString("name").isEmpty());
                prev = key;
            }
        }
    }
}
