package top.dravivik.nitorijs.api.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.generator.KubeDataGenerator;
import dev.latvian.mods.kubejs.script.data.GeneratedData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** File-path resolution for generated datapack registry entries and data maps. */
final class DataFiles {

    static final String DEFAULT_NAMESPACE = "nitorijs";
    static final String REGISTRY_ROOT = "gensokyolegacy";
    static final String DATA_MAP_NAMESPACE = "gensokyolegacy";
    static final String DATA_MAP_ROOT = "data_maps";

    /** The registry sub-directories accepted by {@link #registry}. */
    static final Set<String> REGISTRY_DIRS = Set.of("dialog", "dialog_starter", "quest", "trade");

    /**
     * Data-map short name → the registry folder the map keys on. Used as the
     * default folder when no explicit {@code "block/…"} prefix is given.
     */
    static final Map<String, String> DATA_MAP_FOLDERS = Map.ofEntries(
            // block
            Map.entry("bed_data", "block"),
            Map.entry("donation_box", "block"),
            Map.entry("party_food", "block"),
            // entity_type
            Map.entry("character_config", "entity_type"),
            Map.entry("default_dialog", "entity_type"),
            Map.entry("gift_dialog", "entity_type"),
            Map.entry("gift_preference", "entity_type"),
            Map.entry("party_taste", "entity_type"),
            // item
            Map.entry("gift_data", "item"),
            Map.entry("morichika_offer", "item"),
            // worldgen/structure
            Map.entry("structure_config", "worldgen/structure")
    );

    private DataFiles() {
    }

    /** Writes a datapack registry entry and returns the file id that was generated. */
    static ResourceLocation registry(KubeDataGenerator event, String dir, ResourceLocation id, JsonObject json) {
        if (!REGISTRY_DIRS.contains(dir)) {
            throw ScriptJson.fail("internal: unknown registry directory '" + dir + "'");
        }
        // Example: id "nitorijs:shop/a" with dir "trade" gives file id
        // "nitorijs:gensokyolegacy/trade/shop/a".
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), REGISTRY_ROOT + "/" + dir + "/" + id.getPath());
        event.json(file, json);
        ScriptJson.debug("GLData: wrote datapack registry entry {} -> data/{}.json", id, file);
        return file;
    }

    /**
     * Writes one data map entry, preserving every entry already generated into
     * the same map file. Returns the map-file id.
     *
     * <p>{@code mapSpec} is one of:
     * <ul>
     *   <li>a registered short name ({@code "morichika_offer"}) — the registry
     *       folder is looked up in {@link #DATA_MAP_FOLDERS};</li>
     *   <li>an explicit {@code "<folder>/<name>"} path
     *       (e.g. {@code "worldgen/structure/my_map"}).</li>
     * </ul>
     */
    static ResourceLocation dataMap(KubeDataGenerator event, String mapSpec, ResourceLocation key, JsonObject value) {
        String folder;
        String name;
        // lastIndexOf lets the folder itself contain slashes: "worldgen/structure/my_map" splits
        // into folder "worldgen/structure" and name "my_map".
        int slash = mapSpec.lastIndexOf('/');
        // An explicit folder is not checked against DATA_MAP_FOLDERS; any folder matching the
        // pattern is accepted.
        if (slash >= 0) {
            folder = mapSpec.substring(0, slash);
            name = mapSpec.substring(slash + 1);
            requireFolder(folder);
        } else {
            name = mapSpec;
            folder = DATA_MAP_FOLDERS.get(mapSpec);
            if (folder == null) {
                throw ScriptJson.fail("dataMap: unknown data map '" + mapSpec + "'; known maps are "
                        + sorted(DATA_MAP_FOLDERS.keySet()) + ", or write an explicit '<registry folder>/<map name>' (e.g. 'item/my_map')");
            }
        }
        // A trailing slash such as "item/" leaves an empty name, which fails here.
        if (!name.matches("[a-z0-9_]+")) {
            throw ScriptJson.fail("dataMap: map name must be lowercase [a-z0-9_], got '" + name + "'");
        }
        // Always in the gensokyolegacy namespace whatever the key's namespace; "morichika_offer"
        // gives "gensokyolegacy:data_maps/item/morichika_offer.json".
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(DATA_MAP_NAMESPACE, DATA_MAP_ROOT + "/" + folder + "/" + name + ".json");

        // Each write replaces the whole file, so earlier entries are read back and merged; without
        // this only the last entry would remain. A repeated key replaces the earlier value.
        JsonObject values = existingValues(event, file);
        // Copied so later changes to the caller's object do not alter the stored entry.
        values.add(key.toString(), ScriptJson.copy(value));

        JsonObject payload = new JsonObject();
        payload.add("values", ScriptJson.copy(values));
        event.json(file, payload);
        ScriptJson.debug("GLData: wrote data map {} entry {} -> data/{}", mapSpec, key, file);
        return file;
    }

    /**
     * The "values" object of a data-map file that was already generated, or a
     * fresh empty object when no such file exists yet or it cannot be read.
     */
    private static JsonObject existingValues(KubeDataGenerator event, ResourceLocation file) {
        GeneratedData existing = event.getGenerated(file);
        if (existing == null) {
            return new JsonObject();
        }
        try {
            String text = new String(existing.data().get(), StandardCharsets.UTF_8);
            JsonElement parsed = JsonParser.parseString(text);
            // A file without a "values" object also yields an empty object, without a warning.
            if (parsed.isJsonObject()) {
                JsonElement values = parsed.getAsJsonObject().get("values");
                if (values != null && values.isJsonObject()) {
                    return ScriptJson.copy(values.getAsJsonObject());
                }
            }
        } catch (RuntimeException exception) {
            ScriptJson.warn("GLData: could not merge into the existing data map file " + file
                    + "; it will be overwritten (" + exception.getClass().getSimpleName() + ")");
        }
        return new JsonObject();
    }

    private static void requireFolder(String folder) {
        // Segments must be separated by single slashes; "worldgen/structure" passes, while
        // "/item", "item/" and "a//b" are rejected.
        if (!folder.matches("[a-z0-9_]+(/[a-z0-9_]+)*")) {
            throw ScriptJson.fail("dataMap: registry folder must be lowercase [a-z0-9_/], got '" + folder + "'");
        }
    }

    private static List<String> sorted(Set<String> values) {
        List<String> list = new ArrayList<>(values);
        // Sorted so the error message lists names in a stable order; the iteration order of
        // Map.ofEntries is unspecified.
        list.sort(String::compareTo);
        return list;
    }
}
