/*
 * Unpacks the Java classes of every AAR under target/aars/main and target/aars/test into the
 * matching classes folder. For main AARs it also gathers their res/ files and manifest package
 * names. main builds one aapt command while walking the AARs: the -S list starts with the app's
 * res and gains one folder per library, and --extra-packages names every library package so R is
 * generated for each. unpackJar does the per-jar extraction. An aapt exit code other than 0 raises
 * an exception and fails the step.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin): Maven cannot put AARs on a class path, so this copies the
 * classes of each AAR that copy-dependencies left in target/aars/{main,test} into target/classes or
 * target/test-classes, collects the AARs' res/ folders and runs Debian's aapt to make R for the app
 * and for every library package, and the resource APK that Robolectric reads.
 * Arguments: the project folder and the build folder.
 */
public class PrepareAars {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path aars = target.resolve("aars");
        // -f overwrites earlier output and -m writes R into package-named folders under -J. aapt
        // gives the leftmost -S folder precedence on a clash, so the app's res, listed here first,
        // wins over a library resource of the same name.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String scope : new String[]{"main", "test"}) {
            // listFiles returns null when the folder is missing, for example when there are no
            // test AARs, and that scope is then skipped.
            File[] files = aars.resolve(scope).toFile().listFiles((dir, name) -> name.endsWith(".aar"));
            if (files == null) {
                continue;
            }
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            for (File aar : files) {
                // An AAR of the same file name under main already had its classes unpacked into
                // classes, so its test copy is skipped.
                if (scope.equals("test") && aars.resolve("main").resolve(aar.getName()).toFile().exists()) {
                    continue;
                }
                try (ZipFile zip = new ZipFile(aar)) {
                    // Entry names keep their res/ prefix, so files land in aars/res/<aar name
                    // without .aar>/res/..., and that inner res folder is what gets added with -S.
                    Path res = aars.resolve("res").resolve(aar.getName().replace(".aar", ""));
                    boolean hasRes = false;
                    for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                        String name = entry.getName();
                        // classes.jar and any jar under libs/ go into the scope's classes folder;
                        // for test AARs nothing else is read, so only main AARs contribute
                        // resources and packages.
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unpackJar(zip.getInputStream(entry).readAllBytes(), classes);
                        } else if (scope.equals("main") && name.startsWith("res/") && !entry.isDirectory()) {
                            Path out = res.resolve(name);
                            Files.createDirectories(out.getParent());
                            Files.copy(zip.getInputStream(entry), out, StandardCopyOption.REPLACE_EXISTING);
                            // Set only once a file is copied, so an AAR without res files adds no
                            // empty -S folder.
                            hasRes = true;
                        } else if (scope.equals("main") && name.equals("AndroidManifest.xml")) {
                            // The package attribute is taken from the manifest text with a regex;
                            // a manifest without one adds nothing, and a package already listed is
                            // not added twice.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
                            if (m.find() && !packages.contains(m.group(1))) {
                                packages.add(m.group(1));
                            }
                        }
                    }
                    if (hasRes) {
                        command.add("-S");
                        command.add(res.resolve("res").toString());
                    }
                }
            }
        }
        // Created before aapt runs so that -J points at an existing folder.
        Files.createDirectories(target.resolve("generated-sources/r"));
        command.add("--extra-packages");
        // Packages are joined with ':'; for example, two libraries give "a.b:c.d", and R is
        // written for each.
        command.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build console; waitFor blocks until aapt exits.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }
    }

    private static void unpackJar(byte[] jar, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            // getNextEntry positions the stream at the next entry, and reads then return only that
            // entry's bytes, so each Files.copy writes exactly one file.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories makes folders as needed;
                // META-INF is skipped so the jars' manifests and signature files do not land in
                // the classes folder.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = into.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a later jar overwrite a class at the same path from an
                // earlier one.
                Files.copy((InputStream) in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
