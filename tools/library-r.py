"""Writes each library's R class (the fields of its R.txt, valued from the app's merged R.txt).

Usage: library-r.py <unpacked AARs dir> <merged R.txt> <generated sources dir>
"""
import os, re, sys
from collections import defaultdict

aars, merged_txt, out = sys.argv[1:4]


def read_symbols(path):
    table = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


merged = read_symbols(merged_txt)
packages = defaultdict(dict)
for name in sorted(os.listdir(aars)):
    txt = os.path.join(aars, name, "R.txt")
    if not os.path.isfile(txt) or os.path.getsize(txt) == 0:
        continue
    manifest = open(os.path.join(aars, name, "AndroidManifest.xml")).read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    for key, own in read_symbols(txt).items():
        packages[package][key] = merged.get(key, own)

for package, symbols in packages.items():
    if package == "pt.pririvio.sync":
        continue
    by_type = defaultdict(list)
    for (kind, field), (java_type, value) in sorted(symbols.items()):
        value = value.replace("{", "{ ").replace("}", " }") if java_type == "int[]" else value
        by_type[kind].append(f"    public static final {java_type} {field} = {value};")
    body = "\n".join(
        f"  public static final class {kind} {{\n" + "\n".join(lines) + "\n  }"
        for kind, lines in sorted(by_type.items())
    )
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write(f"package {package};\n\npublic final class R {{\n{body}\n}}\n")
