# Host statistics for the monitor screen and widgets: one "KEY => value" line per item.
# Rows of one item are joined by " NEWLINE "; row lists end with a separator the reader drops.
# Reads /proc, uname and df; POSIX sh and awk only.
LC_ALL=C
export LC_ALL
cpu1=$(grep '^cpu' /proc/stat 2>/dev/null)
net1=$(awk 'NR>2 && $1 !~ /^lo:/ {sub(/^[^:]*:/, ""); r+=$1; t+=$9} END {print r+0, t+0}' /proc/net/dev 2>/dev/null)
sleep 1
cpu2=$(grep '^cpu' /proc/stat 2>/dev/null)
net2=$(awk 'NR>2 && $1 !~ /^lo:/ {sub(/^[^:]*:/, ""); r+=$1; t+=$9} END {print r+0, t+0}' /proc/net/dev 2>/dev/null)

echo "HOSTNAME => $(hostname 2>/dev/null || uname -n)"
awk '{s=int($1); d=int(s/86400); h=int(s%86400/3600); m=int(s%3600/60); printf "UPTIME => %d days, %02d:%02d\n", d, h, m}' /proc/uptime 2>/dev/null
os=""
[ -r /etc/os-release ] && os=$(. /etc/os-release && echo "$PRETTY_NAME")
[ -z "$os" ] && os=$(uname -s)
echo "SYS_NAME => $os"
echo "SYS_VERSION => $(uname -sr)"

usage() {
  printf '%s\n%s\n' "$1" "$2" | awk -v name="$3" '$1 == name {
    idle = $5 + $6; total = 0; for (i = 2; i <= NF; i++) total += $i
    if (seen) { dt = total - t0; di = idle - i0; printf "%.1f%%", (dt > 0 ? (dt - di) * 100 / dt : 0) }
    t0 = total; i0 = idle; seen = 1 }'
}
echo "CPU_USAGE => $(usage "$(echo "$cpu1" | grep '^cpu ')" "$(echo "$cpu2" | grep '^cpu ')" cpu)"
cores=""
for c in $(echo "$cpu1" | awk '$1 ~ /^cpu[0-9]+$/ {print $1}'); do
  u=$(usage "$(echo "$cpu1" | grep "^$c ")" "$(echo "$cpu2" | grep "^$c ")" "$c")
  cores="$cores$c: $u NEWLINE "
done
[ -z "$cores" ] && cores="N/A"
echo "CPU_CORES_USAGE => $cores"
echo "LOAD_USAGE => $(awk '{print $1, $2, $3}' /proc/loadavg 2>/dev/null)"
awk '/^MemTotal:/ {t=$2} /^MemAvailable:/ {a=$2} /^MemFree:/ {f=$2}
  END {if (a == "") a = f; printf "MEM_FREE_SIZE => %.0f MB / %.0f MB\n", a/1024, t/1024}' /proc/meminfo 2>/dev/null

echo "$net1 $net2" | awk '
  function size(b) { if (b >= 1073741824) return sprintf("%.2f GB", b/1073741824);
                     if (b >= 1048576) return sprintf("%.2f MB", b/1048576); return sprintf("%.2f KB", b/1024) }
  { print "NETWORK_RECEIVED => " size($3); print "NETWORK_TRANSMITED => " size($4)
    print "NETWORK_IN_SPEED => " size($3 - $1) "/s"; print "NETWORK_OUT_SPEED => " size($4 - $2) "/s" }'

df -hP 2>/dev/null | awk 'NR > 1 && $1 !~ /^(tmpfs|devtmpfs|udev|shm|none)$/ {
    n = n $1 " NEWLINE "; t = t $2 " NEWLINE "; a = a $4 " NEWLINE "; u = u $5 " NEWLINE "; m = m $6 " NEWLINE " }
  END { print "DISKS_NAME => " n; print "DISKS_TOTAL => " t; print "DISKS_AVAIL => " a
        print "DISKS_USAGE => " u; print "DISKS_MOUNT => " m }'
