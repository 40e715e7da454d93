#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks every resolved AAR (lists written by maven-dependency-plugin:build-classpath):
   classes.jar + libs/*.jar -> target/classes (compile/runtime AARs) or target/test-classes
   (test-only AARs, e.g. androidx.test:monitor), res/ + AndroidManifest.xml + R.txt ->
   target/aar/unpacked/, rewriting the few aapt2-only constructs that aapt1 rejects.
2. Merges the library manifests' <application> components into the app manifest
   (${applicationId} substituted, tools:* attributes dropped).
3. Links app res + the res of every AAR in ONE aapt (aapt1) run against the platform resources
   (--framework: Debian's framework-res.apk, or a dir with resources.arsc + AndroidManifest.xml
   unpacked from an android-all jar of API 31..34): R.java for the app package (final ids),
   R.java for each library package (its R.txt symbols, app ids) and target/aapt/resources.ap_.
4. Writes com/android/tools/test_config.properties for Robolectric (binary resources).

Everything is skipped when nothing it reads has changed since the last run.
"""
import argparse
import hashlib
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
TOOLS = '{http://schemas.android.com/tools}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', TOOLS[1:-1])

COMPONENTS = ('activity', 'activity-alias', 'service', 'receiver', 'provider', 'uses-library')


def log(msg):
    print('[android_build] ' + msg, flush=True)


def read_list(path):
    with open(path) as f:
        txt = f.read().strip()
    return [p for p in txt.split(os.pathsep) if p] if txt else []


def tree_files(root):
    if not os.path.isdir(root):
        return []
    out = []
    for d, _, files in os.walk(root):
        for n in files:
            out.append(os.path.join(d, n))
    return sorted(out)


def fingerprint(args, aars):
    h = hashlib.sha256()
    h.update(open(os.path.abspath(__file__), 'rb').read())
    h.update(repr(sorted(vars(args).items())).encode())
    framework = tree_files(args.framework) if os.path.isdir(args.framework) else [args.framework]
    for p in aars + framework + [args.manifest] + tree_files(args.res) + tree_files(args.assets):
        st = os.stat(p)
        h.update(('%s|%d|%d\n' % (p, st.st_size, int(st.st_mtime))).encode())
    return h.hexdigest()


def aar_dir_name(path):
    parts = os.path.normpath(path).split(os.sep)
    base = os.path.splitext(parts[-1])[0]
    return (parts[-4] + '_' + base) if len(parts) >= 4 else base


# --- aapt1 compatibility fixes for AAR resources ---------------------------------------------
# (inline <aapt:attr> drawables in AARs need no fix: Debian's aapt1 extracts them itself)
FRACTION_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>')
MACRO_DEF = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
MACRO_REF = re.compile(r'@macro/([A-Za-z0-9_.]+)')
ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)')
ATTR_TAG = re.compile(r'<attr\b[^>]*>')


def _strip_android_attr_format(m):
    tag = m.group(0)
    if 'name="android:' in tag:
        tag = re.sub(r'\s+format="[^"]*"', '', tag)
    return tag


def fix_res_content(rel, data):
    text = data.decode('utf-8')
    if not rel.startswith('res/values'):
        # aapt1 needs an id declared (@+id) before it is referenced; AAR layouts reference ids
        # declared further down the file (aapt2 allows that). '@+id' also works for existing ids.
        text = re.sub(r'"@id/', '"@+id/', text)
    if rel.startswith('res/values'):
        # aapt2 accepts a fraction in <dimen> (<dimen name="x">30%</dimen>); aapt1 wants a typed <item>
        text = FRACTION_DIMEN.sub(r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        # aapt2-only short form <id name="x"/>  ->  <item type="id" name="x"/>
        text = ID_TAG.sub(r'<item type="id" name="\1"/>', text)
        # re-declaring a framework attr with a format (android:translationX format="dimension")
        # is tolerated by aapt2, but aapt1 says 'Attribute "android:x" has already been defined'
        text = ATTR_TAG.sub(_strip_android_attr_format, text)
    return text.encode('utf-8')


def extract_jar_bytes(jar_bytes, dest, record):
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jz:
        for info in jz.infolist():
            n = info.filename
            if info.is_dir() or n == 'META-INF/MANIFEST.MF' or re.match(r'META-INF/.*\.(SF|RSA|DSA|EC)$', n):
                continue
            target = os.path.join(dest, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as out:
                out.write(jz.read(info))
            record.append(target)


def unpack_aar(aar, unpack_root, classes_dest, record):
    """Returns dict(name, dir, package, res, assets, has_symbols)."""
    name = aar_dir_name(aar)
    udir = os.path.join(unpack_root, name)
    shutil.rmtree(udir, ignore_errors=True)
    os.makedirs(udir)
    with zipfile.ZipFile(aar) as z:
        for info in z.infolist():
            n = info.filename
            if info.is_dir():
                continue
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                extract_jar_bytes(z.read(info), classes_dest, record)
            elif n.startswith('res/'):
                target = os.path.join(udir, n)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                data = z.read(info)
                if n.endswith('.xml'):
                    data = fix_res_content(n, data)
                with open(target, 'wb') as out:
                    out.write(data)
            elif n in ('AndroidManifest.xml', 'R.txt') or n.startswith('assets/'):
                target = os.path.join(udir, n)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                with open(target, 'wb') as out:
                    out.write(z.read(info))
    manifest = os.path.join(udir, 'AndroidManifest.xml')
    package = ET.parse(manifest).getroot().get('package') if os.path.exists(manifest) else None
    rtxt = os.path.join(udir, 'R.txt')
    res = os.path.join(udir, 'res')
    assets = os.path.join(udir, 'assets')
    return dict(name=name, dir=udir, package=package,
                manifest=manifest if os.path.exists(manifest) else None,
                res=res if os.path.isdir(res) and os.listdir(res) else None,
                assets=assets if os.path.isdir(assets) else None,
                has_symbols=os.path.exists(rtxt) and os.path.getsize(rtxt) > 0)


def expand_macros(res_dirs):
    """aapt2-only <macro name="m">value</macro> (material >= 1.7): drop the definitions and
    substitute every @macro/m reference with its value."""
    macros, files = {}, []
    for res in res_dirs:
        for path in tree_files(res):
            if not path.endswith('.xml'):
                continue
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if '<macro' in text or '@macro/' in text:
                files.append(path)
                for name, value in MACRO_DEF.findall(text):
                    macros[name] = value.strip()
    if not files:
        return 0

    def resolve(value, depth=0):
        return MACRO_REF.sub(lambda m: resolve(macros[m.group(1)], depth + 1) if depth < 10 else m.group(0), value)
    for path in files:
        with open(path, encoding='utf-8') as f:
            text = f.read()
        text = MACRO_DEF.sub('', text)
        text = MACRO_REF.sub(lambda m: resolve(macros[m.group(1)]), text)
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)
    return len(macros)


def framework_apk(framework, out_dir):
    """aapt1 (Android 10) can only -I a plain zip whose resources.arsc it understands. Debian's
    framework-res.apk (API 29) is used as is. For newer platform attrs (android:lStar, API 31+) pass
    a directory holding resources.arsc + AndroidManifest.xml unpacked from an android-all jar of
    API 31..34: the jar itself is ZIP64 (aapt: 'Zip: bad offsets'), and API 35's resources.arsc
    uses 16-bit entry offsets that aapt1 misreads."""
    if not os.path.isdir(framework):
        return framework
    apk = os.path.join(out_dir, 'framework.apk')
    with zipfile.ZipFile(apk, 'w', zipfile.ZIP_STORED) as z:
        for n in ('AndroidManifest.xml', 'resources.arsc'):
            z.write(os.path.join(framework, n), n)
    return apk


# --- manifest merge (just enough for Robolectric: library providers/activities/services) -------
def merge_manifests(app_manifest, libs, app_package, out_path):
    tree = ET.parse(app_manifest)
    root = tree.getroot()
    app = root.find('application')
    if app is None:
        app = ET.SubElement(root, 'application')
    by_name = {(c.tag, c.get(A + 'name')): c for c in app if c.tag in COMPONENTS}
    for lib in libs:
        if not lib['manifest']:
            continue
        lroot = ET.parse(lib['manifest']).getroot()
        for perm in lroot.findall('uses-permission'):
            pname = perm.get(A + 'name')
            if not any(p.get(A + 'name') == pname for p in root.findall('uses-permission')):
                root.insert(0, perm)
        lapp = lroot.find('application')
        if lapp is None:
            continue
        for comp in lapp:
            if comp.tag not in COMPONENTS:
                continue
            key = (comp.tag, comp.get(A + 'name'))
            if key in by_name:  # e.g. androidx.startup.InitializationProvider: merge meta-data
                existing = by_name[key]
                have = {m.get(A + 'name') for m in existing.findall('meta-data')}
                for m in comp.findall('meta-data'):
                    if m.get(A + 'name') not in have:
                        existing.append(m)
            else:
                app.append(comp)
                by_name[key] = comp
    for el in root.iter():
        for k in list(el.attrib):
            if k.startswith(TOOLS):
                del el.attrib[k]
            else:
                el.attrib[k] = el.attrib[k].replace('${applicationId}', app_package)
    tree.write(out_path, encoding='utf-8', xml_declaration=True)


# --- library R classes ---------------------------------------------------------------------------
def read_symbols(rtxt):
    """R.txt -> list of (java_type, res_type, name, value)."""
    out = []
    with open(rtxt) as f:
        for line in f:
            parts = line.rstrip('\n').split(' ', 3)
            if len(parts) == 4:
                out.append(tuple(parts))
    return out


def write_library_r(package, lib_rtxts, app_values, gen_dir, final=False):
    """Like AGP: a library's R holds the symbols of its own R.txt, with the app's final ids.
    (aapt --extra-packages would instead copy the app's FULL R.java into every package: ~2 MB each.)"""
    by_type = {}
    missing = 0
    seen = set()
    symbols = [sym for rtxt in lib_rtxts for sym in read_symbols(rtxt)]
    for jtype, rtype, name, _ in symbols:
        if (rtype, name) in seen:
            continue
        seen.add((rtype, name))
        value = app_values.get((rtype, name))
        if value is None:
            missing += 1
            continue
        by_type.setdefault(rtype, []).append((jtype, name, value))
    lines = ['/* generated by tools/android_build.py from R.txt */', 'package %s;' % package, '',
             'public final class R {', '    private R() {}']
    for rtype in sorted(by_type):
        lines.append('    public static final class %s {' % rtype)
        lines.append('        private %s() {}' % rtype)
        for jtype, name, value in by_type[rtype]:
            if jtype == 'int[]':
                value = 'new int[] ' + value
            lines.append('        public static %s%s %s = %s;' % ('final ' if final else '', jtype, name, value))
        lines.append('    }')
    lines.append('}')
    d = os.path.join(gen_dir, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('\n'.join(lines) + '\n')
    return missing


def main():
    ap = argparse.ArgumentParser()
    for opt in ('main-aars', 'all-aars', 'manifest', 'res', 'assets', 'package', 'aapt', 'framework',
                'build-dir', 'classes', 'test-classes', 'gen'):
        ap.add_argument('--' + opt, required=True)
    # the project's own packages besides the app's that use an R of their own: they get the app's symbols
    # with final ids, as the app's R has
    ap.add_argument('--own-packages', default='')
    args = ap.parse_args()

    main_aars = read_list(args.main_aars)
    all_aars = read_list(args.all_aars)
    test_aars = [a for a in all_aars if a not in set(main_aars)]

    work = os.path.join(args.build_dir, 'aar')
    out = os.path.join(args.build_dir, 'aapt')
    stamp = os.path.join(out, 'inputs.sha256')
    test_config = os.path.join(args.test_classes, 'com', 'android', 'tools', 'test_config.properties')
    key = fingerprint(args, all_aars)
    if (os.path.exists(stamp) and open(stamp).read() == key and os.path.exists(test_config)
            and os.path.isdir(args.gen)):
        log('up to date')
        return

    # forget what a previous run extracted (AAR set may have changed)
    for rec in ('extracted-main.txt', 'extracted-test.txt'):
        p = os.path.join(work, rec)
        if os.path.exists(p):
            for f in open(p).read().splitlines():
                if os.path.isfile(f):
                    os.remove(f)

    unpack_root = os.path.join(work, 'unpacked')
    os.makedirs(unpack_root, exist_ok=True)
    for d in (args.classes, args.test_classes, out):
        os.makedirs(d, exist_ok=True)

    libs = []
    for aar_list, dest, rec in ((main_aars, args.classes, 'extracted-main.txt'),
                                (test_aars, args.test_classes, 'extracted-test.txt')):
        record = []
        for aar in aar_list:
            lib = unpack_aar(aar, unpack_root, dest, record)
            lib['test_only'] = dest == args.test_classes
            libs.append(lib)
        with open(os.path.join(work, rec), 'w') as f:
            f.write('\n'.join(record))
    log('unpacked %d AARs (%d test-only)' % (len(libs), len(test_aars)))

    # Resources and manifests of ALL AARs are linked, test-only ones (androidx.test:core: the themed
    # bootstrap activities of ActivityScenario) included: one aapt run, so R ids match the apk.
    res_libs = libs
    n_macros = expand_macros([l['res'] for l in res_libs if l['res']])
    if n_macros:
        log('expanded %d <macro>s' % n_macros)
    merged_manifest = os.path.join(out, 'AndroidManifest.xml')
    merge_manifests(args.manifest, res_libs, args.package, merged_manifest)

    # merged assets: app assets override library assets
    assets_out = os.path.join(out, 'assets')
    shutil.rmtree(assets_out, ignore_errors=True)
    os.makedirs(assets_out)
    for src in [l['assets'] for l in reversed(res_libs) if l['assets']] + [args.assets]:
        if os.path.isdir(src):
            shutil.copytree(src, assets_out, dirs_exist_ok=True)

    lib_packages = []
    for l in res_libs:
        if l['package'] and l['has_symbols'] and l['package'] != args.package \
                and l['package'] not in lib_packages:
            lib_packages.append(l['package'])

    shutil.rmtree(args.gen, ignore_errors=True)
    os.makedirs(args.gen)
    apk = os.path.join(out, 'resources.ap_')
    cmd = [args.aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', merged_manifest, '-I', framework_apk(args.framework, out), '-S', args.res]
    for l in res_libs:  # first -S wins: app first, then libraries in Maven resolution order
        if l['res']:
            cmd += ['-S', l['res']]
    if os.listdir(assets_out):
        cmd += ['-A', assets_out]
    cmd += ['-J', args.gen, '-F', apk, '--output-text-symbols', out]
    with open(os.path.join(out, 'aapt-command.txt'), 'w') as f:
        f.write(' \\\n  '.join(cmd) + '\n')
    log('aapt: linking %d res dirs' % (sum(1 for l in res_libs if l['res']) + 1))
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout)
        sys.stderr.write('\naapt failed (exit %d); command in %s\n' % (r.returncode, os.path.join(out, 'aapt-command.txt')))
        sys.exit(1)

    app_values = {(rtype, name): value for _, rtype, name, value in read_symbols(os.path.join(out, 'R.txt'))}
    missing = 0
    lib_rtxt = {}
    for l in res_libs:
        if l['package'] in lib_packages:
            lib_rtxt.setdefault(l['package'], []).append(os.path.join(l['dir'], 'R.txt'))
    for package in lib_packages:  # AARs sharing a package get one R with the union of symbols
        missing += write_library_r(package, lib_rtxt[package], app_values, args.gen)
    for package in [p for p in args.own_packages.split(',') if p]:
        write_library_r(package, [os.path.join(out, 'R.txt')], app_values, args.gen, final=True)
    if missing:
        log('note: %d symbols listed in library R.txt files (resources of older dependency versions) are not in the linked app; left out' % missing)

    os.makedirs(os.path.dirname(test_config), exist_ok=True)
    with open(test_config, 'w') as f:
        f.write('android_merged_manifest=%s\n' % merged_manifest)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_merged_assets=%s\n' % assets_out)
        f.write('android_custom_package=%s\n' % args.package)
    with open(stamp, 'w') as f:
        f.write(key)
    log('R.java for %s + %d library packages; %s' % (args.package, len(lib_packages), apk))


if __name__ == '__main__':
    main()
