import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper: Maven cannot unpack AARs. This puts the classes of the AARs that
 * maven-dependency-plugin copied to target/aar/main (target/aar/test: test-only ones) on the
 * classpath, compiles the app's resources with theirs through aapt, and writes the
 * test_config.properties that tells Robolectric where the manifest and resource apk are.
 */
public class AarBuild {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("app.apk");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Files.createDirectories(gen);
        // Base aapt command: -f overwrites existing output, -m writes R sources into package
        // folders under -J, -I links against the framework resources, and --auto-add-overlay lets
        // the library -S folders added below bring resources the app's res does not declare.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", apk.toString(), "-A", base.resolve("src/main/assets").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        File[] mainAars = target.resolve("aar/main").toFile().listFiles();
        for (File aar : mainAars) {
            // One folder per AAR, named after its file, so resources of different AARs never land
            // in the same tree.
            Path res = target.resolve("aar-res").resolve(aar.getName());
            String pkg = unpack(aar, target.resolve("classes"), res);
            // The folder exists only if unpack wrote at least one res/ entry, so AARs without
            // resources add neither an -S folder nor a package.
            if (Files.isDirectory(res.resolve("res"))) {
                aapt.add("-S");
                aapt.add(res.resolve("res").toString());
                packages.add(pkg);
            }
        }
        for (File aar : target.resolve("aar/test").toFile().listFiles()) {
            // A test AAR that is also a main one is already unpacked into target/classes, so it is
            // skipped here.
            if (!new File(target.resolve("aar/main").toFile(), aar.getName()).exists()) {
                unpack(aar, target.resolve("test-classes"), null);
            }
        }
        aapt.add("--extra-packages");
        // R classes are also generated for each library package; for example, packages a.b and c.d
        // give a.b:c.d.
        aapt.add(String.join(":", packages));
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths keep the properties valid whatever directory the tests run from.
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath()
                + "\nandroid_custom_package=com.valdelia.kidsconstructiongame\n");
    }

    /** Extracts the AAR's jars into classes and its res/ into resDir; returns its package. */
    static String unpack(File aar, Path classes, Path resDir) throws Exception {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(zip.getInputStream(entry), classes);
                } else if (name.equals("AndroidManifest.xml")) {
                    // The first package="..." attribute in the manifest text is taken as the AAR's
                    // package, and pkg stays null without one.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, entry));
                    pkg = m.find() ? m.group(1) : null;
                } else if (resDir != null && name.startsWith("res/")) {
                    // Keeps the res/ prefix, so files end up in resDir/res, the folder main checks
                    // for.
                    Path out = resDir.resolve(name);
                    Files.createDirectories(out.getParent());
                    String text = read(zip, entry);
                    if (name.endsWith(".xml")) {
                        // aapt v1 takes ids only in the <item type="id"> form
                        text = text.replace("<id name=", "<item type=\"id\" name=");
                    }
                    // ISO-8859-1 maps each byte to one char and back, so binary resources such as
                    // images are copied unchanged, while the XML edit above touches only ASCII
                    // text.
                    Files.writeString(out, text, StandardCharsets.ISO_8859_1);
                }
            }
        }
        return pkg;
    }

    static String read(ZipFile zip, ZipEntry entry) throws Exception {
        return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    static void extractJar(InputStream jar, Path classes) throws Exception {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String name = entry.getName();
                // Each jar's META-INF files and module descriptors are left out, so several jars
                // do not overwrite each other's copies in the shared classes tree.
                if (entry.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")) {
                    continue;
                }
                Path out = classes.resolve(name);
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes; REPLACE_EXISTING lets later jars and
                // repeated builds overwrite earlier class files.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
