#!/usr/bin/env python3
"""Keeps in target/classes/META-INF/services only the providers whose classes the build compiled,
so that ServiceLoader does not stop at one that excluded-sources.txt leaves out. Run after javac."""
import os, sys

classes = sys.argv[1] if len(sys.argv) > 1 else 'target/classes'
services = os.path.join(classes, 'META-INF/services')
for name in os.listdir(services) if os.path.isdir(services) else []:
    path = os.path.join(services, name)
    lines = open(path).read().splitlines()
    kept = [l for l in lines if not l.strip() or l.lstrip().startswith('#')
            or os.path.exists(os.path.join(classes, l.split('#')[0].strip().replace('.', '/') + '.class'))]
    if kept != lines:
        open(path, 'w').write('\n'.join(kept) + '\n')
