#!/bin/sh
# Starts the app on Robolectric (the phone's stand-in) with the local site stand-in, and drives it
# by the steps given as arguments; see README.
# usage: ./run.sh [--link URI] [--qualifiers Q] [--network mobile] [step ...]
link=""
qualifiers=""
network=""
while [ "$1" = "--link" ] || [ "$1" = "--qualifiers" ] || [ "$1" = "--network" ]; do
    if [ "$1" = "--link" ]; then
        link="$2"
    elif [ "$1" = "--network" ]; then
        network="$2"
    else
        qualifiers="$2"
    fi
    shift 2
done
steps=""
for s in "$@"; do
    steps="$steps$s|"
done
# Robolectric's native graphics (the PNGs) is built for x86_64 Linux only
method=run
[ "$(uname -m)" = x86_64 ] || method=runWithoutScreens
cd "$(dirname "$0")" && exec mvn -q test -Dtest="AppRunner#$method" -Dsurefire.failIfNoSpecifiedTests=false \
    -Dtest.redirect=false -Dapp.link="$link" -Dapp.qualifiers="$qualifiers" -Dapp.network="$network" -Dapp.steps="$steps"
