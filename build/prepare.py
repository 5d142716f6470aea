#!/usr/bin/env python3
"""Build step (generate-sources), run by pom.xml from the project's root:
1. lays out target/linked-sources as links to every file of src/main/java and stubs/src that the
   README's left-out list does not name, so that kotlinc and javac compile the same set;
2. unpacks the classes of each AAR that maven-dependency-plugin copied to target/aars (test AARs
   into target/test-classes);
3. links src/main/res and the AARs' res with aapt2 against Debian's framework-res.apk, keeping the
   ids of the committed R.java files (fails if one would change), and writes each library's R class;
4. tells Robolectric where the manifest and the resources are.
"""
import fnmatch, glob, io, os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
LINKED = os.path.join(T, "linked-sources")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_R = ["src/main/java/com/cylara/R.java", "src/main/java/com/cylara/featureflags/R.java"]
PKG = "com.cylara"
# library modules of the project whose R class is not committed: as a non-namespaced Android build
# does, each gets an R with every linked resource
MODULE_R = ["com.cylara.identity.android", "com.sky.core.player.sdk", "com.solroria.android.nbcauth",
            "com.solroria.adinsertion.exoplayeradapter"]


def left_out():
    text = open(os.path.join(ROOT, "README.md"), encoding="utf-8").read()
    block = re.search(r"<!-- left-out begin -->(.*?)<!-- left-out end -->", text, re.S).group(1)
    return re.findall(r"^- `([^`]+)`", block, re.M)


def is_left_out(rel, patterns):
    for p in patterns:
        if p.endswith("/"):
            if rel.startswith(p):
                return True
        elif fnmatch.fnmatchcase(rel, p):
            return True
    return False


def link_sources():
    patterns = left_out()
    if os.path.isdir(LINKED):
        shutil.rmtree(LINKED)
    count = 0
    for base in ("src/main/java", "stubs/src"):
        top = os.path.join(ROOT, base)
        for d, _, files in os.walk(top):
            for f in files:
                if not f.endswith((".kt", ".java")):
                    continue
                full = os.path.join(d, f)
                rel = os.path.relpath(full, top)
                if base == "src/main/java" and is_left_out(rel, patterns):
                    continue
                dst = os.path.join(LINKED, base.split("/")[0], rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.symlink(full, dst)
                count += 1
    print(f"prepare: {count} source files in the build")


def unpack_aars():
    aars = sorted(glob.glob(os.path.join(T, "aars", "*.aar")))
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "test-classes" if name.startswith("androidx.test.") else "classes")
        stamp = os.path.join(T, "aar-stamps", name)
        lib = os.path.join(T, "aar-unpacked", name)
        if os.path.exists(stamp):
            continue
        with zipfile.ZipFile(aar) as z:
            if os.path.isdir(lib):
                shutil.rmtree(lib)
            z.extractall(lib)
        jars = [os.path.join(lib, "classes.jar")] + glob.glob(os.path.join(lib, "libs", "*.jar"))
        for j in jars:
            if os.path.exists(j):
                with zipfile.ZipFile(j) as z:
                    for e in z.namelist():
                        if e.endswith("/") or e.startswith("META-INF/") and not e.endswith(".kotlin_module"):
                            continue
                        z.extract(e, out)
        os.makedirs(os.path.dirname(stamp), exist_ok=True)
        open(stamp, "w").close()
    return [os.path.join(T, "aar-unpacked", os.path.basename(a)[:-4]) for a in aars
            if not os.path.basename(a).startswith("androidx.test.")]


def committed_ids():
    ids = {}
    for path in APP_R:
        text = open(os.path.join(ROOT, path), encoding="utf-8").read()
        for cls in re.finditer(r"public static final class (\w+) \{(.*?)\n  \}", text, re.S):
            for m in re.finditer(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", cls.group(2)):
                if cls.group(1) == "styleable":
                    continue
                ids.setdefault((cls.group(1), m.group(1)), int(m.group(2), 0))
    return ids


def read_rtxt(path):
    vals, arrays = {}, {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, typ, name, value = parts
        if kind == "int[]":
            arrays[name] = value.strip()
        else:
            vals[(typ, name)] = value.strip()
    return vals, arrays


def aapt2(*args):
    r = subprocess.run(["aapt2", *args], capture_output=True, text=True)
    if r.returncode:
        sys.exit("aapt2 " + " ".join(args[:2]) + " failed:\n" + r.stderr[-6000:])
    return r


def inline_macros(res):
    """Debian's aapt2 predates <macro>: put each macro's value where it is used."""
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    macros = {}
    for f in files:
        for m in re.finditer(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    if not macros:
        return
    for _ in range(5):
        macros = {k: re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), v) for k, v in macros.items()}
    for f in files:
        s = open(f, encoding="utf-8").read()
        if "macro" in s:
            s = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", s)
            s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
            open(f, "w", encoding="utf-8").write(s)


def link_resources(libs):
    res_out = os.path.join(T, "res-compiled")
    os.makedirs(res_out, exist_ok=True)
    zips = []
    for lib in libs:
        res = os.path.join(lib, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        z = os.path.join(res_out, os.path.basename(lib) + ".zip")
        if not os.path.exists(z):
            # framework-res.apk is API 29: what only newer platforms declare stays out
            for d in glob.glob(os.path.join(res, "*-v*")):
                m = re.search(r"-v(\d+)$", d)
                if m and int(m.group(1)) > 29:
                    shutil.rmtree(d)
            inline_macros(res)
            for f in glob.glob(os.path.join(res, "values*", "*.xml")):
                s = open(f, encoding="utf-8").read()
                if "android:lStar" in s:
                    s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                    open(f, "w", encoding="utf-8").write(s.replace("android:lStar", "android_lStar"))
            aapt2("compile", "--dir", res, "-o", z)
        zips.append(z)
    app_zip = os.path.join(res_out, "app.zip")
    if os.path.exists(app_zip):
        os.remove(app_zip)
    if os.path.isdir("src/main/res") and os.listdir("src/main/res"):
        aapt2("compile", "--dir", "src/main/res", "-o", app_zip)
        zips.append(app_zip)
    base = ["link", "-I", FRAMEWORK, "--manifest", "src/main/AndroidManifest.xml", "--auto-add-overlay",
            "--min-sdk-version", "21", "--target-sdk-version", "34"]
    if os.path.isdir("src/main/assets"):
        base += ["-A", "src/main/assets"]
    if os.path.isdir("stubs/assets"):
        base += ["-A", "stubs/assets"]
    for z in zips:
        base += ["-R", z]
    # first link: the real resource names; then pin every committed id by name
    emitted = os.path.join(T, "res-emitted.txt")
    aapt2(*base, "-o", os.path.join(T, "resources-first.ap_"), "--emit-ids", emitted)
    real = {}
    for line in open(emitted):
        m = re.match(r"[\w.]+:(\w+)/(\S+) = (0x\w+)", line.strip())
        if m:
            real[(m.group(1), m.group(2).replace(".", "_"))] = m.group(2)
    committed = committed_ids()
    stable = os.path.join(T, "res-stable-ids.txt")
    with open(stable, "w") as f:
        for (typ, name), value in sorted(committed.items(), key=lambda kv: kv[1]):
            if (typ, name) in real:
                f.write(f"{PKG}:{typ}/{real[(typ, name)]} = 0x{value:08x}\n")
    rtxt = os.path.join(T, "R.txt")
    aapt2(*base, "-o", os.path.join(T, "resources.ap_"), "--stable-ids", stable, "--output-text-symbols", rtxt)
    vals, arrays = read_rtxt(rtxt)
    wrong = [f"{t}/{n}: R.java 0x{v:08x}, aapt2 {vals[(t, n)]}" for (t, n), v in committed.items()
             if (t, n) in vals and int(vals[(t, n)], 16) != v]
    if wrong:
        sys.exit("prepare: resource ids differ from the committed R.java:\n" + "\n".join(wrong[:40]))
    write_library_r(libs, vals, arrays)


def write_library_r(libs, vals, arrays):
    out = os.path.join(T, "generated-sources", "r")
    if os.path.isdir(out):
        shutil.rmtree(out)
    by_pkg = {}
    for lib in libs:
        rtxt, man = os.path.join(lib, "R.txt"), os.path.join(lib, "AndroidManifest.xml")
        if not os.path.exists(rtxt) or not os.path.exists(man):
            continue
        pkg = re.search(r'package="([^"]+)"', open(man, encoding="utf-8").read()).group(1)
        if pkg in (PKG, PKG + ".featureflags"):
            continue
        entries = by_pkg.setdefault(pkg, {})
        for line in open(rtxt):
            parts = line.split(None, 3)
            if len(parts) == 4:
                entries[(parts[1], parts[2])] = parts[0]
    every = {(typ, name): ("int[]" if typ == "styleable" and name in arrays and (typ, name) not in vals else "int")
             for typ, name in list(vals) + [("styleable", n) for n in arrays]}
    for pkg in MODULE_R:
        by_pkg[pkg] = every
    for pkg, entries in by_pkg.items():
        types = {}
        for (typ, name), kind in entries.items():
            if kind == "int[]":
                if name in arrays:
                    types.setdefault(typ, []).append(f"    public static int[] {name} = {arrays[name]};")
            elif (typ, name) in vals:
                types.setdefault(typ, []).append(f"    public static int {name} = {vals[(typ, name)]};")
        src = io.StringIO()
        src.write(f"package {pkg};\n\n/** Written by build/prepare.py from the final resource ids. */\npublic final class R {{\n")
        for typ, lines in sorted(types.items()):
            src.write(f"  public static final class {typ} {{\n" + "\n".join(lines) + "\n  }\n")
        src.write("}\n")
        d = os.path.join(out, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w").write(src.getvalue())


def robolectric_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n")
        f.write(f"android_resource_apk={T}/resources.ap_\n")
        f.write(f"android_custom_package={PKG}\n")


link_sources()
libraries = unpack_aars()
link_resources(libraries)
robolectric_config()
