/*
 * Checks and parses resource-location strings for the common config's id lists, producing sets
 * ordered by their string form.
 */
package net.pellatec.oceancore.config;

import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;

public final class OceanCoreConfigValidator {

    /**
     * Ordering by toString makes equal ids collapse to one entry and gives a stable order, for
     * example minecraft:beach before minecraft:plains.
     */
    private static final Comparator<ResourceLocation> LOCATION_COMPARATOR = Comparator.comparing(ResourceLocation::toString);

    private OceanCoreConfigValidator() {
    }

    public static boolean isResourceLocationString(final Object value) {
        // Non-string elements fail, and a null result from parsing counts as invalid.
        return value instanceof String stringValue && ResourceLocation.m_135820_(stringValue) != null;
    }

    public static SortedSet<ResourceLocation> parseResourceLocations(final List<? extends String> values) {
        final SortedSet<ResourceLocation> parsedValues = new TreeSet<>(LOCATION_COMPARATOR);
        for (String value : values) {
            final ResourceLocation location = ResourceLocation.m_135820_(value);
            // Entries that cannot be parsed are skipped without error, so an empty or fully
            // invalid list yields an empty set.
            if (location != null) {
                parsedValues.add(location);
            }
        }
        return parsedValues;
    }
}
