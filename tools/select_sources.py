#!/usr/bin/env python3
"""Lays out the sources the build compiles: every file under src/main/java except the paths
named in excluded-sources.txt (files or folders, one a line, '#' starts a comment), as symbolic
links under --out. kotlinc and javac both compile that tree."""
import argparse
import os
import shutil


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--src', required=True)
    ap.add_argument('--list', required=True)
    ap.add_argument('--out', required=True)
    args = ap.parse_args()
    root = os.path.dirname(os.path.abspath(args.list))
    excluded = set()
    with open(args.list) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                excluded.add(os.path.normpath(os.path.join(root, line)))
    src = os.path.abspath(args.src)
    shutil.rmtree(args.out, ignore_errors=True)
    count = 0
    for d, dirs, files in os.walk(src):
        dirs[:] = sorted(x for x in dirs if os.path.join(d, x) not in excluded)
        for n in sorted(files):
            p = os.path.join(d, n)
            if p in excluded or not n.endswith(('.kt', '.java')):
                continue
            target = os.path.join(args.out, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(target), exist_ok=True)
            os.symlink(p, target)
            count += 1
    print('[select_sources] %d source files in the build, %d paths left out' % (count, len(excluded)))


if __name__ == '__main__':
    main()
