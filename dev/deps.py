#!/usr/bin/env python3
"""Dev-time helper: expands dev/deps.txt (direct dependencies) into the flat <dependencies> list of
pom.xml, as Gradle would resolve them: every transitive artifact, highest version wins, its real type
(jar or aar), each with a *:* exclusion so that Maven itself resolves nothing. POMs are fetched with
`mvn dependency:get`. Kotlin-multiplatform roots are replaced by their -android (else -jvm) variant.
Usage: python3 dev/deps.py > dev/deps.xml, then paste between the markers in pom.xml (dev/deps.py --apply).
"""
import os, re, subprocess, sys, concurrent.futures as cf
import xml.etree.ElementTree as ET

REPO = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SKIP = {("org.jetbrains.kotlin", "kotlin-stdlib-common"), ("com.google.guava", "listenablefuture"),
        ("org.jetbrains.compose.runtime", "runtime-desktop"), ("org.jetbrains.kotlin", "kotlin-stdlib-jdk7"),
        ("org.jetbrains.kotlin", "kotlin-stdlib-jdk8"), ("com.squareup.okio", "okio"),
        ("androidx.lifecycle", "lifecycle-viewmodel-compose")}
PIN = {("androidx.collection", "collection-ktx"): "1.4.4"}


def path(g, a, v, ext):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.{ext}")


def fetch(coords):
    todo = [c for c in coords if not os.path.exists(path(*c, "pom"))]
    def get(c):
        g, a, v = c
        subprocess.run(["mvn", "-B", "-q", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false"],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    with cf.ThreadPoolExecutor(12) as ex:
        list(ex.map(get, todo))


def parse(g, a, v):
    p = path(g, a, v, "pom")
    if not os.path.exists(p):
        return None
    text = open(p, encoding="utf-8", errors="replace").read()
    root = ET.fromstring(re.sub(r'\sxmlns="[^"]+"', "", text, count=1))
    props = {"project.version": v, "project.groupId": g, "version": v, "pom.version": v}
    parent = root.find("parent")
    managed = {}
    if parent is not None:
        pg, pa, pv = (parent.findtext(x) for x in ("groupId", "artifactId", "version"))
        props["project.parent.version"] = pv
        fetch([(pg, pa, pv)])
        pinfo = parse(pg, pa, pv)
        if pinfo:
            props = {**pinfo["props"], **props}
            managed.update(pinfo["managed"])
    for e in root.findall("properties/*"):
        props[e.tag] = (e.text or "").strip()
    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")
        return s.strip()
    for d in root.findall("dependencyManagement/dependencies/dependency"):
        dg, da, dv = sub(d.findtext("groupId")), sub(d.findtext("artifactId")), sub(d.findtext("version"))
        if sub(d.findtext("scope")) == "import":
            fetch([(dg, da, dv)])
            bom = parse(dg, da, dv)
            if bom:
                managed.update(bom["managed"])
        else:
            managed[(dg, da)] = dv
    deps = []
    for d in root.findall("dependencies/dependency"):
        scope = sub(d.findtext("scope")) or "compile"
        if scope not in ("compile", "runtime") or sub(d.findtext("optional")) == "true":
            continue
        dg, da = sub(d.findtext("groupId")), sub(d.findtext("artifactId"))
        dv = sub(d.findtext("version")) or managed.get((dg, da), "")
        dv = dv.strip("[]()").split(",")[0]
        if dv and not dv.startswith("$"):
            deps.append((dg, da, dv))
    return {"props": props, "managed": managed, "deps": deps,
            "packaging": sub(root.findtext("packaging")) or "jar",
            "gradle": "published-with-gradle-metadata" in text}


def vkey(v):
    return [(0, int(x)) if x.isdigit() else (-1, x) for x in re.split(r"[.\-]", v)]


def variant(g, a, v, info):
    """A KMP root with no Android/JVM binary of its own: its -android (else -jvm) module."""
    if not info or not info["gradle"] or a.endswith(("-android", "-jvm")) or info["packaging"] == "aar":
        return None
    if os.path.exists(path(g, a, v, "jar")):
        return None
    for suf in ("-android", "-jvm"):
        fetch([(g, a + suf, v)])
        if os.path.exists(path(g, a + suf, v, "pom")):
            return (g, a + suf, v)
    return None


def main():
    direct = [l.strip().split(":") for l in open(os.path.join(ROOT, "dev/deps.txt")) if l.strip() and not l.startswith("#")]
    best = {}
    kmp = {}
    types = {}
    frontier = [(g, a, v) for g, a, v, *_ in direct]
    for g, a, v, *t in direct:
        types[(g, a)] = t[0] if t else None
    while frontier:
        fetch(frontier)
        nxt = []
        for g, a, v in frontier:
            if (g, a) in SKIP:
                continue
            v = PIN.get((g, a), v)
            cur = best.get((g, a)) or kmp.get((g, a))
            if cur and vkey(cur) >= vkey(v):
                continue
            info = parse(g, a, v)
            var = variant(g, a, v, info)
            if var:
                nxt.append(var)
                best[(g, a)] = None
                kmp[(g, a)] = v
                continue
            if (g, a) in kmp:
                continue
            best[(g, a)] = v
            if info:
                nxt.extend(info["deps"])
            else:
                print(f"missing: {g}:{a}:{v}", file=sys.stderr)
        frontier = nxt
    out = []
    for (g, a), v in sorted(best.items()):
        if v is None:
            continue
        info = parse(g, a, v)
        if not info:
            continue
        typ = types.get((g, a)) or ("aar" if info["packaging"] == "aar" else "jar")
        if info["packaging"] == "pom":
            continue
        if typ == "jar" and not os.path.exists(path(g, a, v, "jar")) and info["packaging"] != "jar" and info["packaging"] != "bundle":
            typ = info["packaging"]
        t = "" if typ == "jar" else f"<type>{typ}</type>"
        out.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}"
                   f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    text = "\n".join(out)
    if "--apply" in sys.argv:
        pom = open(os.path.join(ROOT, "pom.xml")).read()
        pom = re.sub(r"(<!-- deps.py begin -->).*?(\n\s*<!-- deps.py end -->)", lambda m: m.group(1) + "\n" + text + m.group(2), pom, flags=re.S)
        open(os.path.join(ROOT, "pom.xml"), "w").write(pom)
    else:
        print(text)


main()
