#!/usr/bin/env python3
"""Writes a values/public.xml that pins, for every resource src/main/res defines, the id that the
given src/main/java/com/gensee/webcast/R.java gives it, so that aapt keeps those ids.
Usage: public_ids.py <res dir> <R.java> <out dir>"""
import os
import re
import sys

res_dir, r_java, out_dir = sys.argv[1:4]

given = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
    if m:
        given[(kind, m.group(1))] = m.group(2)

defined = {}
for folder in os.listdir(res_dir):
    kind = folder.split('-')[0]
    for name in os.listdir(os.path.join(res_dir, folder)):
        path = os.path.join(res_dir, folder, name)
        if kind == 'values':
            text = open(path, encoding='utf-8').read()
            for tag, value in re.findall(r'<(string|color|dimen|style|item)\b[^>]*\bname="([^"]+)"', text):
                if tag == 'item':
                    m = re.search(r'<item\b[^>]*\bname="%s"[^>]*\btype="(\w+)"' % re.escape(value), text)
                    if not m:
                        continue
                    tag = m.group(1)
                defined[(tag, value.replace('.', '_'))] = value
        else:
            defined[(kind, os.path.splitext(name.replace('.9.png', '.png'))[0])] = os.path.splitext(name.replace('.9.png', '.png'))[0]
            if kind == 'layout':
                text = open(path, encoding='utf-8').read()
                for value in re.findall(r'android:id="@\+id/(\w+)"', text):
                    defined[('id', value)] = value
for folder in os.listdir(res_dir):
    if folder.startswith('values'):
        for name in os.listdir(os.path.join(res_dir, folder)):
            text = open(os.path.join(res_dir, folder, name), encoding='utf-8').read()
            for value in re.findall(r'<item\b[^>]*\btype="id"[^>]*\bname="(\w+)"|<item\b[^>]*\bname="(\w+)"[^>]*\btype="id"', text):
                defined[('id', value[0] or value[1])] = value[0] or value[1]

os.makedirs(os.path.join(out_dir, 'values'), exist_ok=True)
with open(os.path.join(out_dir, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(given.items()):
        if (kind, name) in defined:
            if kind == 'id':
                # ids made by @+id in layouts are not known yet when aapt checks public symbols
                out.write('    <item type="id" name="%s" />\n' % name)
            out.write('    <public type="%s" name="%s" id="%s" />\n' % (kind, defined[(kind, name)], value))
    out.write('</resources>\n')
