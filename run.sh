#!/bin/sh
# Starts the app on Robolectric (the phone's stand-in) with the local site stand-in, and drives it
# by the steps given as arguments; see README.
# usage: ./run.sh [--link URI] [step ...]
link=""
if [ "$1" = "--link" ]; then
    link="$2"
    shift 2
fi
steps=""
for s in "$@"; do
    steps="$steps$s|"
done
cd "$(dirname "$0")" && exec mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
    -Dtest.redirect=false -Dapp.link="$link" -Dapp.steps="$steps"
