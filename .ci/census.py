#!/usr/bin/env python3
"""Counts the compile errors of the census (kotlinc and javac logs) for each package of src/main/java.

Usage: census.py SRC_ROOT OUT_DIR LOG...   Writes OUT_DIR/census.txt (per package) and census-files.txt (per file)."""
import collections, os, re, sys

root, out, logs = os.path.abspath(sys.argv[1]), sys.argv[2], sys.argv[3:]
error = re.compile(r"^(?:e: )?([^:\s]+\.(?:kt|java)):\d+(?::\d+)?: error: ")
files = collections.Counter()
for log in logs:
    if os.path.exists(log):
        for line in open(log, encoding="utf-8", errors="replace"):
            m = error.match(line)
            if m:
                files[os.path.relpath(m.group(1), root)] += 1
packages = collections.Counter()
for name, n in files.items():
    packages[os.path.dirname(name).replace("/", ".") if not name.startswith("..") else "(outside src/main/java)"] += n
lines = [f"{n:6d}  {p}" for p, n in sorted(packages.items(), key=lambda i: (-i[1], i[0]))]
lines.append(f"{sum(packages.values()):6d}  total errors in {len(files)} files")
open(os.path.join(out, "census.txt"), "w").write("\n".join(lines) + "\n")
open(os.path.join(out, "census-files.txt"), "w").write("".join(f"{n}\t{f}\n" for f, n in sorted(files.items())))
print("\n".join(lines))
