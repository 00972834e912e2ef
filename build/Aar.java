// Build helper (run by Maven in generate-sources): Maven puts no AAR on a class path, so this expands
// each AAR's classes.jar and libs/*.jar from target/aar/main into target/classes (target/aar/test, less
// the main ones, into target/test-classes) and writes and compiles an R class per library package from
// its R.txt. R.txt values are 0x0 there; each resource gets a unique id in the app's 0x7f range,
// since the libraries use R.id values as View tag keys.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aar {
    /**
     * Keys are "type/name" with no package, and the map is static across both expand calls, so one
     * resource name gets the same id in every library's R class and in both the main and test
     * passes.
     */
    static final Map<String, Integer> ids = new HashMap<>();
    static final Map<String, Integer> types = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // The main pass runs first so that its AAR file names are already in main when the test
        // pass uses that set to skip them.
        Path target = Paths.get(args[0]);
        Set<String> main = new HashSet<>();
        expand(target.resolve("aar/main"), target.resolve("classes"), target.resolve("aar-r/main"), main);
        expand(target.resolve("aar/test"), target.resolve("test-classes"), target.resolve("aar-r/test"), main);
    }

    static void expand(Path aars, Path out, Path src, Set<String> skip) throws Exception {
        Map<String, List<String>> rByPackage = new TreeMap<>();
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // A missing folder gives null from listFiles, and then nothing is done.
        if (files == null) return;
        for (File aar : files) {
            // add is false for a name seen before, so such an AAR is neither unpacked again nor
            // given R fields.
            if (!skip.add(aar.getName())) continue;
            String pkg = null;
            List<String> r = new ArrayList<>();
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    } else if (name.equals("R.txt")) {
                        r = new String(zip.getInputStream(e).readAllBytes()).lines().toList();
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            // An AAR lacking a manifest package or R.txt lines gets no R class; AARs sharing a
            // package merge their lines into one class.
            if (pkg != null && !r.isEmpty()) rByPackage.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(r);
        }
        List<String> sources = new ArrayList<>();
        for (Map.Entry<String, List<String>> p : rByPackage.entrySet()) {
            Path file = src.resolve(p.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, rClass(p.getKey(), p.getValue()));
            sources.add(file.toString());
        }
        if (sources.isEmpty()) return;
        List<String> args = new ArrayList<>(List.of("-nowarn", "-d", out.toString()));
        args.addAll(sources);
        // The R classes compile into the same output folder as the expanded classes; a non-zero
        // javac status stops the build.
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0)
            throw new IllegalStateException("R classes did not compile");
    }

    static void unjar(InputStream in, Path out) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // Parent folders are made per file; jar manifests are skipped so none of them
                // lands in the classes folder.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path to = out.resolve(e.getName());
                Files.createDirectories(to.getParent());
                // This copies only up to the end of the current entry; a later jar's file at the
                // same path overwrites it.
                Files.copy(jar, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Lines of R.txt: "int TYPE NAME 0x0", "int[] styleable NAME { ... }", "int styleable NAME_attr N". */
    static String rClass(String pkg, List<String> lines) {
        Map<String, Set<String>> byType = new TreeMap<>();
        for (String line : lines) {
            // The limit of 4 keeps an int[] initializer such as "{ 0x0, 0x0 }" whole in f[3].
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            // Styleable index lines keep their number; every other line gets a fresh id, e.g. "int
            // id foo 0x0" as the very first entry seen gives 0x7f010000.
            String value = f[1].equals("styleable") ? f[3] : "0x" + Integer.toHexString(id(f[1], f[2]));
            String decl = f[0].equals("int[]")
                ? "public static final int[] " + f[2] + " = " + f[3] + ";"
                : "public static final int " + f[2] + " = " + value + ";";
            // The TreeSet sorts the fields and drops identical declarations, which merged R.txt
            // files of one package can repeat.
            byType.computeIfAbsent(f[1], k -> new TreeSet<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
        for (Map.Entry<String, Set<String>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String decl : t.getValue()) sb.append("    ").append(decl).append('\n');
            sb.append("  }\n");
        }
        return sb.append("}\n").toString();
    }

    static int id(String type, String name) {
        int t = types.computeIfAbsent(type, k -> types.size() + 1);
        // The lambda runs before insertion, so the low bits count every earlier id of any type:
        // after id/foo and id/bar, a first string/baz gets 0x7f020002.
        return ids.computeIfAbsent(type + "/" + name, k -> 0x7f000000 | (t << 16) | ids.size());
    }
}
