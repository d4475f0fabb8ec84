#!/usr/bin/env python3
"""Stand-in for the vendor's version server, which can't be had here.

Serves stubs/version.xml for a GET of /gnucashreporting/version.xml, whether asked directly or as
an HTTP proxy (request line with the absolute URL); 404 otherwise.

    python3 stubs/version_server.py PORT
"""
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlsplit

VERSION_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "version.xml")


class VersionHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        if urlsplit(self.path).path != "/gnucashreporting/version.xml":
            self.send_error(404)
            return
        with open(VERSION_FILE, "rb") as version_file:
            body = version_file.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/xml")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("localhost", int(sys.argv[1])), VersionHandler).serve_forever()
