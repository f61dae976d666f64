#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run at generate-sources:
1. the source tree to compile: src/main/java less pom.xml's excluded.sources (target/included-src, links);
2. the AAR libraries' classes unpacked into target/classes (test AARs into target/test-classes);
3. resources: each library's res (patched for Debian's aapt2 2.19 and its API-29 framework-res) and
   src/main/res compiled and linked into target/android/resources.ap_, R for com.jalritra.app and a
   small R for each library package, and Robolectric's test_config.properties.
Usage: android.py BASEDIR 'EXCLUDE-GLOBS'"""
import fnmatch, glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1])
EXCLUDES = (sys.argv[2] if len(sys.argv) > 2 else '').split()
T = os.path.join(BASE, 'target')
AND = os.path.join(T, 'android')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.jalritra.app'
R_DIR = os.path.join(T, 'generated-sources', 'r')


def run(cmd):
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout + p.stderr)
        sys.exit('failed: ' + ' '.join(cmd[:3]))
    return p.stdout


def included_sources():
    src = os.path.join(BASE, 'src', 'main', 'java')
    out = os.path.join(T, 'included-src')
    shutil.rmtree(out, ignore_errors=True)
    kept = left = 0
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if any(fnmatch.fnmatch(rel, p) for p in EXCLUDES):
                left += 1
                continue
            kept += 1
            dst = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(os.path.join(root, f), dst)
    os.makedirs(out, exist_ok=True)
    print(f'sources: {kept} in the build, {left} left out')


def unpack_classes(aar_dir, classes_dir):
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        stamp = os.path.join(AND, 'stamps', os.path.basename(aar) + '.' + os.path.basename(classes_dir))
        if os.path.exists(stamp):
            # A failed Kotlin compile clears META-INF of the output folder: put the libraries'
            # .kotlin_module files (their top-level functions) back each time.
            for jar in glob.glob(os.path.join(AND, 'jars', os.path.basename(aar) + '-*.jar')):
                with zipfile.ZipFile(jar) as j:
                    for e in j.namelist():
                        if e.endswith('.kotlin_module'):
                            j.extract(e, classes_dir)
            continue
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                    jar = os.path.join(AND, 'jars', os.path.basename(aar) + '-' + name.replace('/', '_'))
                    os.makedirs(os.path.dirname(jar), exist_ok=True)
                    with open(jar, 'wb') as f:
                        f.write(z.read(name))
                    with zipfile.ZipFile(jar) as j:
                        for e in j.namelist():
                            if not e.startswith('META-INF/') or e.startswith('META-INF/services/') or e.endswith('.kotlin_module'):
                                j.extract(e, classes_dir)
        os.makedirs(os.path.dirname(stamp), exist_ok=True)
        open(stamp, 'w').close()


def framework_attrs():
    out = run(['aapt2', 'dump', 'resources', FRAMEWORK])
    return set(re.findall(r'resource 0x[0-9a-f]+ attr/(\w+)', out))


def patch_res(res, android_attrs):
    """(a) drop -vNN folders past 29; (b) expand <macro>; (c) local attrs for android: ones the framework lacks."""
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    files = glob.glob(os.path.join(res, '*', '*.xml'))
    macros = {}
    for f in files:
        text = open(f, encoding='utf-8').read()
        for name, body in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
            macros[name] = body.strip()
    for f in files:
        text = open(f, encoding='utf-8').read()
        new = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
        for _ in range(3):
            new = re.sub(r'[@?]macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)

        def local(m):
            return m.group(0) if m.group(1) in android_attrs else f'<attr name="android_{m.group(1)}" format="float"/>'
        new = re.sub(r'<attr name="android:(\w+)"\s*/>', local, new)
        new = re.sub(r'\s(?:android):(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in android_attrs else '', new)
        new = re.sub(r'<item name="android:(\w+)">[^<]*</item>',
                     lambda m: m.group(0) if m.group(1) in android_attrs else '', new)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)


def library_package(z):
    manifest = z.read('AndroidManifest.xml').decode('utf-8', 'replace')
    return re.search(r'package="([^"]+)"', manifest).group(1)


def compile_libraries(android_attrs):
    zips, packages = [], {}
    for aar in sorted(glob.glob(os.path.join(T, 'aars', 'main', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(AND, 'res', name + '.zip')
        with zipfile.ZipFile(aar) as z:
            pkg = library_package(z)
            names = z.namelist()
            rtxt = z.read('R.txt').decode() if 'R.txt' in names else ''
            if rtxt.strip():
                packages.setdefault(pkg, set()).update(l.split()[1] for l in rtxt.splitlines() if l.strip())
            if not any(n.startswith('res/') and not n.endswith('/') for n in names):
                continue
            if not os.path.exists(out):
                tmp = os.path.join(AND, 'libres', name)
                shutil.rmtree(tmp, ignore_errors=True)
                for n in names:
                    if n.startswith('res/') and not n.endswith('/'):
                        z.extract(n, tmp)
                patch_res(os.path.join(tmp, 'res'), android_attrs)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                run(['aapt2', 'compile', '--dir', os.path.join(tmp, 'res'), '-o', out])
        zips.append(out)
    return zips, packages


def write_library_r(packages, app_types):
    for pkg, types in sorted(packages.items()):
        if pkg == APP_PACKAGE:
            continue
        body = ''.join(f'    public static final class {t} extends {APP_PACKAGE}.R.{t} {{}}\n'
                       for t in sorted(types) if t in app_types)
        path = os.path.join(R_DIR, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w').write(f'package {pkg};\n\npublic final class R {{\n{body}}}\n')


def main():
    os.makedirs(AND, exist_ok=True)
    included_sources()
    unpack_classes(os.path.join(T, 'aars', 'main'), os.path.join(T, 'classes'))
    unpack_classes(os.path.join(T, 'aars', 'test'), os.path.join(T, 'test-classes'))
    zips, packages = compile_libraries(framework_attrs())
    app_zip = os.path.join(AND, 'app.zip')
    res = os.path.join(BASE, 'src', 'main', 'res')
    if os.path.isdir(res):
        run(['aapt2', 'compile', '--dir', res, '-o', app_zip])
    manifest = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    apk = os.path.join(AND, 'resources.ap_')
    cmd = ['aapt2', 'link', '-o', apk, '-I', FRAMEWORK, '--manifest', manifest, '--auto-add-overlay',
           '--custom-package', APP_PACKAGE, '--java', R_DIR,
           '--output-text-symbols', os.path.join(AND, 'R.txt')]
    for z in zips + ([app_zip] if os.path.isdir(res) else []):
        cmd += ['-R', z]
    run(cmd)
    r_java = os.path.join(R_DIR, *APP_PACKAGE.split('.'), 'R.java')
    text = open(r_java).read().replace('public static final class', 'public static class')
    open(r_java, 'w').write(text)
    write_library_r(packages, set(re.findall(r'public static class (\w+)', text)))
    props = os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(props), exist_ok=True)
    open(props, 'w').write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n'
                           f'android_custom_package={APP_PACKAGE}\n')


main()
