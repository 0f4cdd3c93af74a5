/*
 * Interface exposing an IntRange, a String, a String list, another j.
 */
package kotlin.text;

import java.util.List;

@kotlin.Metadata
public interface j {
   kotlin.ranges.IntRange a();

   String b();

   List<String> c();

   j d();
}
