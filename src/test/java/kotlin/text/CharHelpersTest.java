/*
 * Pins the expected return values of the a_2 overloads for sample characters, radixes and flags.
 * For radixes 1 and 37 it expects an IllegalArgumentException carrying that exact message.
 */
package kotlin.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import org.junit.Test;

public class CharHelpersTest extends AppTestCase {

    @Test
    public void digitsByRadix() {
        assertEquals(35, a_2.a('z', 36));
        assertEquals(15, a_2.a('F', 16));
        assertEquals(-1, a_2.a('8', 8));
    }

    @Test
    public void radixMustLieIn2To36() {
        assertEquals(2, a_2.a(2));
        assertEquals(36, a_2.a(36));
        for (int radix : new int[]{1, 37}) {
            try {
                a_2.a(radix);
                fail();
            } catch (IllegalArgumentException e) {
                // The message must match exactly, including the radix value and the range 2..36.
                assertEquals("radix " + radix + " was not in valid range 2..36", e.getMessage());
            }
        }
    }

    @Test
    public void whitespaceAndEqualityIgnoringCase() {
        assertTrue(a_2.a('\t') && a_2.a('\u00A0'));
        assertFalse(a_2.a('x'));
        assertTrue(a_2.a('a', 'A', true));
        assertTrue(a_2.a('\u0130', 'i', true));
        assertFalse(a_2.a('a', 'A', false));
        assertFalse(a_2.a('a', 'b', true));
    }
}
