#!/usr/bin/env python3
"""Android build steps that Maven lacks, run in generate-sources.

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars; their classes go to target/classes.
2. Makes aapt v1 accept the libraries' resources (NOTES.md lists each fix).
3. Writes a public.xml from the app's R.java for the resources that exist, so that aapt gives each one the id
   that R.java holds, and builds target/resources.ap_ (resources, manifest and assets) with Debian's aapt.
4. Checks those ids, then writes each library's R class with the final ids.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
UNPACKED = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-res")
SYMBOLS = os.path.join(TARGET, "aapt")
LIB_R = os.path.join(TARGET, "generated-sources", "library-r")
APP_RES = os.path.join(ROOT, "src", "main", "res")
APP_R = os.path.join(ROOT, "src", "main", "java", "com", "brivafen", "ownerji", "R.java")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

FILE_TYPES = {"anim", "animator", "layout", "drawable", "menu", "mipmap", "xml", "font", "raw"}


def unpack(aar):
    dest = os.path.join(UNPACKED, os.path.basename(aar)[:-4])
    if os.path.isdir(dest):
        return dest
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    fix_res(os.path.join(dest, "res"))
    jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return dest


def fix_res(res):
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)", d)
        if m and int(m.group(1)) >= 31:
            shutil.rmtree(os.path.join(res, d))
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        kind = os.path.basename(os.path.dirname(path))
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = text
        if kind.startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
        elif kind.startswith("layout"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def read_app_r():
    """(type, name) -> id for every int constant of the app's R.java."""
    ids = {}
    kind = None
    with open(APP_R, encoding="utf-8") as f:
        for line in f:
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-f]+);", line)
            if m and kind != "styleable":
                ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


def existing_app_resources():
    found = set()
    if not os.path.isdir(APP_RES):
        return found
    for d in os.listdir(APP_RES):
        kind = d.split("-")[0]
        folder = os.path.join(APP_RES, d)
        if kind in FILE_TYPES:
            for name in os.listdir(folder):
                found.add((kind, name.split(".")[0]))
        elif kind == "values":
            for path in glob.glob(os.path.join(folder, "*.xml")):
                with open(path, encoding="utf-8") as f:
                    text = f.read()
                for tag, name in re.findall(r"<(\w+(?:-\w+)?)\s+name=\"([^\"]+)\"", text):
                    tag = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                           "item": None}.get(tag, tag)
                    if tag:
                        found.add((tag, name.replace(".", "_")))
                for kind2, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
                    found.add((kind2, name))
                for name in re.findall(r"<item\s+name=\"([^\"]+)\"\s+type=\"(\w+)\"", text):
                    found.add((name[1], name[0]))
    return found


def style_name(name):
    """R.java turns dots of a style's name into underscores; the app names its styles with dots."""
    path = glob.glob(os.path.join(APP_RES, "values*", "*.xml"))
    for p in path:
        with open(p, encoding="utf-8") as f:
            for real in re.findall(r"<style\s+name=\"([^\"]+)\"", f.read()):
                if real.replace(".", "_") == name:
                    return real
    return name


def write_public(ids, found):
    values = os.path.join(GEN, "values")
    os.makedirs(values, exist_ok=True)
    public, declared = [], []
    for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if kind == "id":
            declared.append('    <item type="id" name="%s"/>' % name)
        elif (kind, name) not in found:
            continue
        real = style_name(name) if kind == "style" else name
        public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, real, value))
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(declared))
    return len(public)


def read_symbols(path):
    """R.txt rows: (type, name) -> value text, in file order."""
    rows = {}
    if not os.path.isfile(path):
        return rows
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.strip().split(" ", 3)
            if len(parts) == 4:
                rows[(parts[1], parts[2])] = (parts[0], parts[3])
    return rows


def write_library_r(libs, symbols):
    shutil.rmtree(LIB_R, ignore_errors=True)
    by_package = {}
    for res_dir, package, rtxt in libs:
        by_package.setdefault(package, {}).update(read_symbols(rtxt))
    for package, rows in by_package.items():
        if package == "com.brivafen.ownerji" or not rows:
            continue
        kinds = {}
        for (kind, name) in rows:
            if (kind, name) in symbols:
                java_type, value = symbols[(kind, name)]
                kinds.setdefault(kind, []).append("        public static %s %s = %s;" % (
                    "int[]" if java_type == "int[]" else "int", name, value))
        out = os.path.join(LIB_R, *package.split("."))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, "R.java"), "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n" % package)
            for kind in sorted(kinds):
                f.write("    public static final class %s {\n%s\n    }\n" % (kind, "\n".join(kinds[kind])))
            f.write("}\n")


def main():
    os.makedirs(CLASSES, exist_ok=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(AARS, "*.aar"))):
        dest = unpack(aar)
        manifest = os.path.join(dest, "AndroidManifest.xml")
        package = None
        if os.path.isfile(manifest):
            with open(manifest, encoding="utf-8") as f:
                m = re.search(r'package="([^"]+)"', f.read())
                package = m.group(1) if m else None
        libs.append((os.path.join(dest, "res"), package, os.path.join(dest, "R.txt")))

    ids = read_app_r()
    found = existing_app_resources()
    count = write_public(ids, found)

    os.makedirs(SYMBOLS, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-J", SYMBOLS, "--output-text-symbols", SYMBOLS, "-F", os.path.join(TARGET, "resources.ap_")]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    for res in [APP_RES, GEN] + [lib[0] for lib in libs]:
        if os.path.isdir(res):
            cmd += ["-S", res]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")

    symbols = read_symbols(os.path.join(SYMBOLS, "R.txt"))
    wrong = []
    for (kind, name), value in ids.items():
        if (kind == "id" or (kind, name) in found) and (kind, name) in symbols:
            if int(symbols[(kind, name)][1], 16) != value:
                wrong.append("%s/%s" % (kind, name))
    if wrong:
        sys.exit("aapt did not keep R.java's ids for: " + ", ".join(wrong))
    write_library_r(libs, symbols)
    print("android.py: %d app resources keep their R.java ids; %d libraries" % (count, len(libs)))


if __name__ == "__main__":
    main()
