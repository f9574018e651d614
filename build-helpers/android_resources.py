#!/usr/bin/env python3
"""Build helper: unpacks the AARs that Maven copied, makes R for the app and for every library package
with Debian's aapt v1, and packs the resources and assets into the APK that Robolectric reads.

Usage: android_resources.py <target dir> <framework-res.apk> <project dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ANDROID = "http://schemas.android.com/apk/res/android"
AAPT = "http://schemas.android.com/aapt"
ET.register_namespace("android", ANDROID)
ET.register_namespace("aapt", AAPT)
ET.register_namespace("app", "http://schemas.android.com/apk/res-auto")
ET.register_namespace("tools", "http://schemas.android.com/tools")


def unpack(aar, into, classes):
    os.makedirs(into, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    jars = [os.path.join(into, "classes.jar")]
    libs = os.path.join(into, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                # Kotlin finds top-level functions through the .kotlin_module files.
                z.extractall(classes, [n for n in z.namelist()
                                       if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])


def too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) > 29


def fix_values(text, macros):
    """What aapt v1 refuses in values files, written in a form it takes."""
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"\s*<attr name=\"android:lStar\"\s*/>", "", text)
    # A format on a framework attribute reads to aapt v1 as a second definition of it.
    text = re.sub(r"<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", r'<attr name="\1"', text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    for name, value in re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text):
        macros[name] = value
    text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    return text


def inline_macros(text, macros):
    for _ in range(3):
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


def split_aapt_attrs(path):
    """Moves each inline <aapt:attr> resource into a file of its own beside this one."""
    tree = ET.parse(path)
    folder, name = os.path.split(path)
    base = os.path.splitext(name)[0]
    count = 0
    for parent in tree.getroot().iter():
        for child in list(parent):
            if child.tag != "{%s}attr" % AAPT:
                continue
            attr = child.get("name").replace("android:", "{%s}" % ANDROID)
            inner = list(child)[0]
            kind = {"objectAnimator": "animator", "set": "animator", "animator": "animator",
                    "pathInterpolator": "interpolator"}.get(inner.tag, "drawable")
            res = "%s__%d" % (base, count)
            count += 1
            out = os.path.join(os.path.dirname(folder), kind)
            os.makedirs(out, exist_ok=True)
            ET.ElementTree(inner).write(os.path.join(out, res + ".xml"), xml_declaration=True, encoding="utf-8")
            split_aapt_attrs(os.path.join(out, res + ".xml"))
            parent.remove(child)
            parent.set(attr, "@%s/%s" % (kind, res))
    if count:
        tree.write(path, xml_declaration=True, encoding="utf-8")


def forward_ids(folder):
    """An @id/x that a layout names before any file declares it becomes @+id/x."""
    for layout in [f for f in os.listdir(folder) if f.startswith("layout")]:
        for name in os.listdir(os.path.join(folder, layout)):
            path = os.path.join(folder, layout, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r"\"@id/", "\"@+id/", text)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)


def fix_library_res(src, dst):
    for folder in sorted(os.listdir(src)):
        if not too_new(folder):
            shutil.copytree(os.path.join(src, folder), os.path.join(dst, folder))
    macros = {}
    values = []
    for folder in os.listdir(dst):
        for name in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, name)
            if folder.startswith("values"):
                with open(path, encoding="utf-8") as f:
                    values.append((path, fix_values(f.read(), macros)))
    for folder in os.listdir(dst):
        for name in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, name)
            if not name.endswith(".xml") or folder.startswith("values"):
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if macros and "@macro/" in text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(inline_macros(text, macros))
            if "aapt:attr" in text:
                split_aapt_attrs(path)
    for path, text in values:
        with open(path, "w", encoding="utf-8") as f:
            f.write(inline_macros(text, macros))
    forward_ids(dst)


def package_of(manifest):
    return ET.parse(manifest).getroot().get("package")


def read_symbols(path):
    """R.txt lines by (type, name)."""
    symbols = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.split(" ", 3)
            if len(parts) >= 3:
                symbols[(parts[1], parts[2])] = line.rstrip("\n")
    return symbols


def write_r(package, wanted, app_symbols, out):
    """An R class for a library package: its own symbols, with the ids that aapt gave the app."""
    by_type = {}
    for key in sorted(wanted):
        line = app_symbols.get(key)
        if line is None:
            continue
        kind, rtype, name, value = line.split(" ", 3)
        if kind == "int[]":
            decl = "public static final int[] %s = %s;" % (name, value)
        else:
            decl = "public static final int %s = %s;" % (name, value)
        by_type.setdefault(rtype, []).append(decl)
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype in sorted(by_type):
            f.write("  public static final class %s {\n" % rtype)
            for decl in by_type[rtype]:
                f.write("    %s\n" % decl)
            f.write("  }\n")
        f.write("}\n")


def main():
    target, framework, project = sys.argv[1:4]
    work = os.path.join(target, "aar", "unpacked")
    fixed = os.path.join(target, "aar", "res")
    gen = os.path.join(target, "generated-sources", "r")
    for d in (work, fixed, gen):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(gen)
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    main_aars = sorted(os.listdir(os.path.join(target, "aar", "main")))
    libraries = []
    for aar in main_aars:
        into = os.path.join(work, aar[:-4])
        unpack(os.path.join(target, "aar", "main", aar), into, classes)
        libraries.append(into)
    for aar in sorted(os.listdir(os.path.join(target, "aar", "test"))):
        if aar not in main_aars:
            unpack(os.path.join(target, "aar", "test", aar), os.path.join(work, aar[:-4]), test_classes)

    # Dependents before their dependencies: a library's R.txt holds its dependencies' symbols too.
    def symbol_count(lib):
        path = os.path.join(lib, "R.txt")
        return len(read_symbols(path)) if os.path.exists(path) else 0
    libraries.sort(key=symbol_count, reverse=True)
    res_args = ["-S", os.path.join(project, "src", "main", "res")]
    for lib in libraries:
        if os.path.isdir(os.path.join(lib, "res")) and os.listdir(os.path.join(lib, "res")):
            dst = os.path.join(fixed, os.path.basename(lib))
            fix_library_res(os.path.join(lib, "res"), dst)
            res_args += ["-S", dst]

    symbols_dir = os.path.join(target, "aar", "symbols")
    os.makedirs(symbols_dir, exist_ok=True)
    manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "resources.ap_")
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", manifest, "-I", framework, "-J", gen, "-F", apk,
                    "-A", os.path.join(project, "src", "main", "assets"),
                    "--output-text-symbols", symbols_dir] + res_args, check=True)

    app_symbols = read_symbols(os.path.join(symbols_dir, "R.txt"))
    app_package = package_of(manifest)
    packages = {}
    for lib in libraries:
        r_txt = os.path.join(lib, "R.txt")
        lib_manifest = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.exists(lib_manifest) or not os.path.exists(r_txt):
            continue
        package = package_of(lib_manifest)
        if package != app_package:
            packages.setdefault(package, set()).update(read_symbols(r_txt))
    for package, wanted in packages.items():
        write_r(package, wanted, app_symbols, gen)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
        f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
        f.write("android_custom_package=%s\n" % app_package)


if __name__ == "__main__":
    main()
