#!/usr/bin/env bash
# Starts the stand-in backend on this machine: a PostgreSQL server from Debian's packages, kept
# in stubs/parse-server/.data/pg (made on the first run, skipped when it already runs), then Parse
# Server (server.js) on http://localhost:1337/parse in the background. Returns once it answers.
# Needs the packages from the README (postgresql, and `npm ci` here).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
data=$here/.data
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
pgport=5434
as_postgres() { runuser -u postgres -- "$@"; }

mkdir -p "$data"
if [ ! -f "$data/pg/PG_VERSION" ]; then
    mkdir -p "$data/pg" && chown postgres "$data/pg"
    as_postgres "$pgbin/initdb" -D "$data/pg" -U postgres --auth=trust >"$data/initdb.log"
fi
if ! as_postgres "$pgbin/pg_ctl" -D "$data/pg" status >/dev/null 2>&1; then
    as_postgres "$pgbin/pg_ctl" -D "$data/pg" -l "$data/pg/server.log" -w \
        -o "-p $pgport -k /tmp -c listen_addresses=localhost" start
fi
as_postgres "$pgbin/psql" -h localhost -p $pgport -tAc "SELECT 1 FROM pg_database WHERE datname='radgram'" | grep -q 1 \
    || as_postgres "$pgbin/createdb" -h localhost -p $pgport radgram

if curl -sf http://localhost:1337/parse/health >/dev/null; then
    echo "Parse Server already answers on http://localhost:1337/parse"
    exit 0
fi
cd "$data"
nohup node "$here/server.js" >"$data/parse-server.log" 2>&1 &
for _ in $(seq 1 60); do
    if curl -sf http://localhost:1337/parse/health >/dev/null; then
        echo "Parse Server answers on http://localhost:1337/parse"
        exit 0
    fi
    sleep 1
done
echo "Parse Server did not answer; its log:" >&2
tail -n 40 "$data/parse-server.log" >&2
exit 1
