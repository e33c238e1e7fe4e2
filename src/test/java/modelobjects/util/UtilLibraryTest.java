package modelobjects.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modelobjects.util.codegen.ClassReference;
import modelobjects.util.codegen.PackageReference;
import modelobjects.util.codegen.TypeNameContext;
import modelobjects.util.protocol.ProtocolPackageManager;

import org.junit.Test;

/**
 * The library calls of modelobjects.util and the rules they rest on.
 */
public class UtilLibraryTest
{
    private static IndexedSortedSet letters(String s)
    {
        return new IndexedSortedSet(Arrays.asList(s.split("")));
    }

    @Test
    public void indexedSortedSetViewsKeepBothBounds()
    {
        IndexedSortedSet set = letters("abcdefgh");
        SortedSet view = set.subSet("c", "g");                          // c d e f
        assertEquals(Arrays.asList("d", "e"), new ArrayList(view.subSet("d", "f")));
        assertEquals(Arrays.asList("c", "d", "e", "f"), new ArrayList(view.subSet("a", "h")));
        assertEquals(Arrays.asList("c", "d"), new ArrayList(view.headSet("e")));
        assertEquals(Arrays.asList("c", "d", "e", "f"), new ArrayList(view.headSet("h")));
        assertEquals(Arrays.asList("e", "f"), new ArrayList(view.tailSet("e")));
        assertEquals(Arrays.asList("c", "d", "e", "f"), new ArrayList(view.tailSet("a")));
        assertEquals("c", view.first());
        assertEquals("f", view.last());
        assertEquals(Arrays.asList(), new ArrayList(view.headSet("a")));  // bounds cross: empty
        assertTrue(view.tailSet("h").isEmpty());

        set.add("cc");                                                  // views are live
        assertEquals(5, view.size());
        assertEquals(2, set.addElement("b+"));
        assertEquals(-1, set.addElement("b+"));
        assertEquals(-1, set.indexOf("zz"));
        assertEquals(set.size(), set.indexFrom("zz"));
    }

    @Test(expected = java.util.NoSuchElementException.class)
    public void firstOfEmptyViewThrows()
    {
        letters("abcxyz").subSet("d", "w").first();
    }

    @Test(expected = java.util.NoSuchElementException.class)
    public void lastOfEmptyViewThrows()
    {
        letters("abcxyz").subSet("d", "w").last();
    }

    @Test
    public void indexedSortedSetResortsAndRejectsBadRanges()
    {
        IndexedSortedSet set = letters("bca");
        set.sortBy(ReverseComparator.makeReverseComparator(DefaultComparator.getInstance()));
        assertEquals(Arrays.asList("c", "b", "a"), new ArrayList(set));
        assertEquals("a", set.getElementAt(2));
        assertFalse(set.add("b"));
        assertTrue(set.add("d"));
        assertEquals("d", set.first());
        try
        {
            set.subSet("a", "c");
            fail();
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void base64RoundTrips() throws Exception
    {
        Base64Translator b64 = Base64Translator.getInstance();
        assertEquals("aGVsbG8=", b64.encodeData("hello".getBytes()));
        assertEquals("aGk=", b64.encodeData("hi".getBytes()));
        assertEquals("", b64.encodeData(new byte[0]));
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++)
        {
            all[i] = (byte) i;
        }
        assertArrayEquals(all, b64.decodeData(b64.encodeData(all)));
        assertTrue(b64.isValidBase64String("aGk="));
        assertFalse(b64.isValidBase64String("a=Gk"));
        assertFalse(b64.isValidBase64String("a*Gk"));

        List obj = new ArrayList(Arrays.asList("x", Integer.valueOf(3)));
        byte[] encoded = b64.serializeAndEncode(obj);
        assertTrue(b64.isValidBase64String(new String(encoded)));
        assertEquals(obj, b64.decodeAndDeserialize(encoded, true));
    }

    @Test
    public void xmlWritableWritesIndentedElementTree()
    {
        TypeNameContext ctx = new TypeNameContext();
        ctx.setLocalPackage(new PackageReference("a.b"));
        ctx.addClassImport(new ClassReference("java.util.List"));
        ctx.setAttribute("note", "x < y & z");
        StringWriter out = new StringWriter();
        ctx.writeAsXML(new PrintWriter(out));
        assertEquals("<SourceCodeInfo note=\"x &lt; y &amp; z\">\n"
                     + "  <SchemaPackage name=\"a.b\"/>\n"
                     + "  <ImportClass name=\"java.util.List\"/>\n"
                     + "</SourceCodeInfo>\n", out.toString().replace("\r\n", "\n"));
        assertEquals("a&#128512;b&#65533;c", XmlWritable.normalizeCData("a\uD83D\uDE00b\u0001c"));
    }

    @Test
    public void enumGroupsLookUpByCodeAndName()
    {
        EnumGroup colors = new EnumGroup("test.Colors");
        EnumValue red = new EnumValue(colors, 1, "red");
        EnumValue green = colors.findOrCreateEnumValue("green", 2);
        EnumGroup shades = new EnumGroup("test.Shades", colors, false);
        EnumValue pink = shades.findOrCreateEnumValue("pink", 3);
        assertSame(red, colors.getByCode(1));
        assertSame(green, colors.getByName("green"));
        assertSame(red, shades.getByName("red"));
        assertSame(pink, shades.getByCode(3));
        assertNull(colors.getByName("pink"));
        assertSame(colors, EnumGroup.getEnumGroup("test.Colors"));
        assertSame(green, colors.findOrCreateEnumValue("green", 2));
        colors.setSealed(true);
        assertNull(colors.findOrCreateEnumValue("blue", 4));
        try
        {
            new EnumGroup("test.Colors");
            fail();
        }
        catch (IllegalStateException expected)
        {
        }
    }

    static class Planet extends EnumValue
    {
        Planet(EnumGroup group, int code, String name)
        {
            super(group, code, name);
        }
    }

    @Test
    public void subclassEnumValueDeserializesWhereItsGroupIsUnknown() throws Exception
    {
        Planet mars = new Planet(new EnumGroup("test.Planets"), 4, "mars");
        // As if written by a process that has a group this one has not registered.
        java.lang.reflect.Field groupName = EnumValue.class.getDeclaredField("groupName");
        groupName.setAccessible(true);
        groupName.set(mars, "test.FarPlanets");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(mars);
        }
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(EnumValue.class, back.getClass());
        assertSame(back, EnumGroup.getEnumGroup("test.FarPlanets").getByCode(4));
    }

    @Test
    public void weakValueMapDropsCollectedValues() throws Exception
    {
        WeakValueMap map = new WeakValueMap();
        Object kept = new Object();
        map.put("kept", kept);
        map.put("lost", new Object());
        // A cleared reference is queued a little later by the JVM, so clean runs until it has come.
        for (int i = 0; i < 50 && map.size() > 1; i++)
        {
            System.gc();
            Thread.sleep(10);
            map.clean();
        }
        assertNull(map.get("lost"));
        assertSame(kept, map.get("kept"));
        assertEquals(1, map.size());
        assertTrue(map.containsValue(kept));
    }

    @Test
    public void predicateCombinators()
    {
        Predicate t = () -> true;
        Predicate f = () -> false;
        assertTrue(new ConjunctionPredicate(t, t).test());
        assertFalse(new ConjunctionPredicate(t, f).test());
        assertTrue(new DisjunctionPredicate(f, t).test());
        assertFalse(new DisjunctionPredicate(f, f).test());
        assertTrue(new ExclusiveOrPredicate(t, f).test());
        assertFalse(new ExclusiveOrPredicate(t, t).test());
        assertTrue(new IfAndOnlyIfPredicate(f, f).test());
        assertFalse(new IfAndOnlyIfPredicate(t, f).test());
        assertFalse(new NegatedPredicate(t).test());
    }

    @Test
    public void changeEventSupportFiresToEachListenerUntilRemoved()
    {
        Object source = new Object();
        ChangeEventSupport support = new ChangeEventSupport(source);
        List seen = new ArrayList();
        ChangeListener listener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                seen.add(e.getSource());
            }
        };
        support.fireChangeEvent(new ChangeEvent(source));
        support.addChangeListener(listener);
        support.addChangeListener(e -> seen.add("lambda"));
        assertTrue(support.anyListeners());
        support.fireChangeEvent(new ChangeEvent(source));
        support.removeChangeListener(listener);
        support.fireChangeEvent(new ChangeEvent(source));
        assertEquals(Arrays.asList(source, "lambda", "lambda"), seen);
        assertSame(source, support.getOwner());
    }

    @Test
    public void classpathUrlsReadResources() throws Exception
    {
        ProtocolPackageManager.install();
        ProtocolPackageManager.install();
        assertEquals(1, System.getProperty(ProtocolPackageManager.protocolProperty)
                     .split("modelobjects.util.protocol", -1).length - 1);
        URL url = new URL("classpath:/modelobjects/util/Lexer.class");
        try (InputStream in = url.openStream())
        {
            assertEquals(0xCA, in.read());
        }
        try
        {
            new URL("classpath:/no/such/resource").openStream();
            fail();
        }
        catch (java.io.FileNotFoundException expected)
        {
        }
    }
}
