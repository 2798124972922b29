# Drops an attr that a declare-styleable names twice, and the format given to a framework attr,
# both of which aapt rejects.
import re, sys, os
path = sys.argv[1]
if os.path.exists(path):
    text = open(path, encoding='utf-8').read()
    def dedupe(match):
        seen = set()
        def keep(attr):
            name = attr.group(1)
            if name in seen:
                return ''
            seen.add(name)
            return attr.group(0)
        return re.sub(r'<attr name="([^"]+)"\s*/>', keep, match.group(0))
    text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
    open(path, 'w', encoding='utf-8').write(text)
