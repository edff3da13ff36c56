// Stand-in for FML's mod loading: a container per mods.toml, its @Mod class constructed, mod-bus events posted.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {

    private static final String MOD = Type.getDescriptor(Mod.class);

    private ModLoader() {
    }

    public static List<ModContainer> loadMods(IEventBus modBus) throws IOException, ReflectiveOperationException {
        List<ModContainer> containers = new ArrayList<>();
        for (ModsToml toml : ModsToml.findAll()) {
            ModContainer container = new ModContainer(new ModContainer.ModInfo(toml.modId(), toml.version()));
            String modClass = findModClass(toml.root(), toml.modId());
            if (modClass != null) {
                Class.forName(modClass, true, ClassLoader.getSystemClassLoader())
                        .getConstructor(IEventBus.class, ModContainer.class)
                        .newInstance(modBus, container);
            }
            containers.add(container);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        return containers;
    }

    /** Finds the class annotated {@code @Mod(modId)} under the root by reading class files, without loading them. */
    private static String findModClass(Path root, String modId) throws IOException {
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals(MOD) && annotation.values.get(1).equals(modId)) {
                        return Type.getObjectType(node.name).getClassName();
                    }
                }
            }
        }
        return null;
    }
}
