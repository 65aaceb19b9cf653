#!/usr/bin/env python3
"""Copies src/main/res to target/res and adds values/public.xml, which pins every
resource found there to the id that the committed R.java files give it (aapt would
otherwise number them itself). Ids made inside layouts (@+id/x) are declared too."""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

base = sys.argv[1] if len(sys.argv) > 1 else '.'
src, out = os.path.join(base, 'src/main/res'), os.path.join(base, 'target/res')
ids = {}
for r in ('src/main/java/com/raltetix/news/harb/R.java', 'src/main/java/com/obdedex/lib/R.java'):
    kind = None
    for line in open(os.path.join(base, r), encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
        for name, value in re.findall(r'int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})', line):
            ids[(kind, name)] = value

found, made = set(), set()
tags = {'string': 'string', 'string-array': 'array', 'array': 'array', 'integer-array': 'array',
        'color': 'color', 'dimen': 'dimen', 'style': 'style', 'drawable': 'drawable', 'attr': 'attr'}
for folder in sorted(os.listdir(src)):
    kind = folder.split('-')[0]
    for f in sorted(os.listdir(os.path.join(src, folder))):
        path = os.path.join(src, folder, f)
        if kind == 'values':
            for e in ET.parse(path).getroot().iter():
                t = e.get('type') if e.tag == 'item' else tags.get(e.tag)
                if t and e.get('name'):
                    found.add((t, e.get('name')))
            continue
        found.add((kind, f.split('.')[0]))
        if f.endswith('.xml'):
            made.update(('id', n) for n in re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))

key = lambda r: (r[0], r[1].replace('.', '_'))
missing = sorted(r for r in found | made if key(r) not in ids)
if missing:
    sys.exit('resources without an id in R.java: %s' % missing)
shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as p:
    p.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(made - found):
        p.write('    <item type="%s" name="%s"/>\n' % (t, n))
    for t, n in sorted(found | made):
        p.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[key((t, n))]))
    p.write('</resources>\n')
