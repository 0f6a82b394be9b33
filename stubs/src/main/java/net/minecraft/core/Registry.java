// Stand-in for Minecraft's Registry: entries by id, each one Holder.Reference, with their tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Registry<T> implements HolderGetter<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idsByValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The holder for an id, made unbound on first use so that data can refer to entries read later. */
    public Holder.Reference<T> holder(ResourceLocation id) {
        return byId.computeIfAbsent(id, location -> new Holder.Reference<>(ResourceKey.m_135785_(key, location)));
    }

    public void register(ResourceLocation id, T value) {
        holder(id).bindValue(value);
        idsByValue.put(value, id);
    }

    public void bindTag(TagKey<T> tag, List<Holder.Reference<T>> members) {
        // Binding a tag again replaces its member list, but entries from the earlier list still
        // report the tag through their holders, unlike Minecraft, which rebinds the tags of every
        // entry in the registry together.
        tags.put(tag, List.copyOf(members));
        members.forEach(member -> member.bindTag(tag));
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    /** holders */
    public Stream<Holder.Reference<T>> m_203611_() {
        return new ArrayList<>(byId.values()).stream();
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.m_135782_()));
    }

    /** getTagOrEmpty */
    public Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        return idsByValue.get(value);
    }

    @Override
    public Holder.Reference<T> m_255043_(ResourceKey<T> entryKey) {
        return m_203636_(entryKey).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + entryKey));
    }
}
