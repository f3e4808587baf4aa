# Stand-in server for the playlist provider, the update server and the cloud sync server (stdlib only, on localhost).
# GET serves the files of stubs/, or the last body POSTed to that path; POST keeps the body. Usage: python3 server.py PORT
import http.server, os, sys

posted = {}


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        body = posted.get(self.path)
        file = os.path.join(os.path.dirname(os.path.abspath(__file__)), os.path.basename(self.path))
        if body is None and os.path.isfile(file):
            body = open(file, "rb").read()
        self.send_response(404 if body is None else 200)
        self.send_header("Content-Length", str(len(body or b"")))
        self.end_headers()
        self.wfile.write(body or b"")

    def do_POST(self):
        posted[self.path] = self.rfile.read(int(self.headers["Content-Length"]))
        self.send_response(201)
        self.send_header("Content-Length", "0")
        self.end_headers()


http.server.ThreadingHTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
