// Stand-in for NeoForge's ModContainer: one loaded mod and the info from its mods.toml.
package net.neoforged.fml;

public class ModContainer {

    private final ModInfo info;

    public ModContainer(ModInfo info) {
        this.info = info;
    }

    public ModInfo getModInfo() {
        return info;
    }

    public record ModInfo(String modId, String version) {

        public String getVersion() {
            return version;
        }
    }
}
