# Stand-in for the playlist provider, the update server and the cloud sync server, on localhost.
# GET: the last body POSTed to the path, else the file of stubs/ so named. Usage: python3 server.py PORT
import http.server, os, sys

posted = {}


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        file = os.path.join(os.path.dirname(os.path.abspath(__file__)), os.path.basename(self.path))
        body = posted.get(self.path) or (open(file, "rb").read() if os.path.isfile(file) else None)
        self.reply(404 if body is None else 200, body or b"")

    def do_POST(self):
        posted[self.path] = self.rfile.read(int(self.headers["Content-Length"]))
        self.reply(201, b"")

    def reply(self, code, body):
        self.send_response(code)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


http.server.ThreadingHTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
