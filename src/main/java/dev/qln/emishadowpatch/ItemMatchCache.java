package dev.qln.emishadowpatch;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Memoizes Shadow Drop's per-item "matches item or tag" decision.
 *
 * <p>Each entry list is pre-parsed once into item ids and tag keys, and the answer for each
 * item is remembered per list. Lists are keyed by identity; once more than
 * {@code MAX_TRACKED_LISTS} lists are tracked, everything is dropped and rebuilt on demand.
 */
public final class ItemMatchCache {

    // Identity-keyed: each list instance gets its own per-item answers.
    private static final Map<List<String>, Map<Item, Boolean>> CACHE = new IdentityHashMap<>();

    /**
     * Pre-parsed entry: either an item-ID match (itemId non-null) or a tag probe (tag non-null).
     */
    private record CompiledEntry(String itemId, TagKey<Item> tag) {}

    /** Cache of parsed entries per list; parallel to CACHE, keyed identically. */
    private static final Map<List<String>, CompiledEntry[]> COMPILED =
        new IdentityHashMap<>();

    /** Number of tracked lists at which both caches are cleared. */
    private static final int MAX_TRACKED_LISTS = 8;

    /**
     * Returns whether {@code stack} matches any of {@code entries}.
     * Parses tag entries once per list and reuses the result for subsequent items.
     */
    public static boolean matches(final ItemStack stack, final List<String> entries) {
        // An empty list never matches and is not tracked in either cache.
        if (entries.isEmpty()) {
            return false;
        }
        Map<Item, Boolean> perItem = CACHE.get(entries);
        if (perItem == null) {
            // Clearing happens only when a new list arrives: with 8 lists tracked, the 9th wipes
            // all eight, not just the oldest.
            if (CACHE.size() >= MAX_TRACKED_LISTS) {
                CACHE.clear();
                COMPILED.clear();
            }
            perItem = new IdentityHashMap<>();
            CACHE.put(entries, perItem);
        }
        final Item item = stack.m_41720_();
        final Boolean cached = perItem.get(item);
        if (cached != null) {
            EmiShadowPatchStats.tagMatchesMemoized.incrementAndGet();
            return cached;
        }
        // Answers are fixed per list instance; changing a list's contents in place keeps the old
        // answers and parsed entries until clear().
        final boolean result = resolve(stack, item, compiled(entries));
        EmiShadowPatchStats.tagResolutions.incrementAndGet();
        perItem.put(item, result);
        return result;
    }

    // Plain entries are item-id strings; entries prefixed with "#" are tag keys probed via
    // ItemStack#m_204117_.
    private static boolean resolve(final ItemStack stack, final Item item,
                                   final CompiledEntry[] entries) {
        final ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        final String itemIdString = itemId.toString();
        // Entries are tried in list order and the first hit wins.
        for (final CompiledEntry entry : entries) {
            if (entry.tag() != null) {
                if (stack.m_204117_(entry.tag())) {
                    return true;
                }
            } else if (itemIdString.equals(entry.itemId())) {
                return true;
            }
        }
        return false;
    }

    /** Returns (and builds if needed) the pre-parsed entry array for {@code entries}. */
    private static CompiledEntry[] compiled(final List<String> entries) {
        CompiledEntry[] cached = COMPILED.get(entries);
        if (cached != null) {
            return cached;
        }
        final CompiledEntry[] result = new CompiledEntry[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            final String entry = entries.get(i);
            // "#ns:path" becomes a tag key; "#foo" or "#a:b:c" split into other than two parts,
            // giving an entry with both fields null that never matches.
            if (entry.startsWith("#")) {
                final String[] tagParts = entry.substring(1).split(":");
                result[i] = tagParts.length == 2
                    ? new CompiledEntry(null,
                        TagKey.m_203882_(Registries.f_256913_,
                            new ResourceLocation(tagParts[0], tagParts[1])))
                    : new CompiledEntry(null, null);
            } else {
                // Compared verbatim with the registry id string, so "minecraft:stone" matches but
                // "stone" does not.
                result[i] = new CompiledEntry(entry, null);
            }
        }
        COMPILED.put(entries, result);
        return result;
    }

    /** Drops all cached decisions and parsed lists. */
    public static void clear() {
        // Both maps are cleared together so they stay keyed by the same lists.
        CACHE.clear();
        COMPILED.clear();
    }

    private ItemMatchCache() {}
}
