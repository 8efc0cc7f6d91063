#!/usr/bin/env bash
set -euo pipefail
cd "$(dirname "$0")"
out=$(mktemp)
python3 -u stubs/clinic_api.py --port 0 >"$out" &
stub=$!
trap 'kill $stub 2>/dev/null || true; rm -f "$out"' EXIT
url=
for _ in $(seq 100); do
  url=$(sed -n '1s/^listening on //p' "$out")
  [ -n "$url" ] && break
  kill -0 "$stub" 2>/dev/null || { echo "stand-in did not start" >&2; exit 1; }
  sleep 0.1
done
[ -n "$url" ] || { echo "stand-in gave no address" >&2; exit 1; }
echo "stand-in: $url"
mvn -q test -Dtest=StartApp -Dclinic.api="$url"
