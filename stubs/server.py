#!/usr/bin/env python3
"""A replacement for the app's server, for runs and tries here: not the real server.

Answers the paths of ApiCorService on 127.0.0.1 from data.json beside it, kept in memory
while it runs; an unknown id, item number or path answers 404.
    python3 stubs/server.py PORT
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA = json.loads((Path(__file__).parent / 'data.json').read_text())
SINGULAR = {'podcasts': 'podcast', 'products': 'product', 'courses': 'course', 'course_lessons': 'course_lesson',
            'documents': 'document', 'directories': 'directory', 'messages': 'message', 'tags': 'tag'}
# The lists that a parent's path gives, with the field that ties an item to that parent
LISTS = {('apps', 'podcasts'): 'app_id', ('topics', 'podcasts'): 'topic_id',
         ('apps', 'courses'): 'app_id', ('course_categories', 'courses'): 'course_category_id',
         ('apps', 'course_lessons'): 'app_id', ('courses', 'course_lessons'): 'course_id',
         ('apps', 'documents'): 'app_id', ('topics', 'documents'): 'topic_id',
         ('apps', 'directories'): 'app_id', ('apps', 'messages'): 'app_id'}


def find(kind, id):
    return next((item for item in DATA[kind] if item['id'] == id), None)


class Handler(BaseHTTPRequestHandler):
    def answer(self, body=None):
        data = json.dumps(body or {'error': 'not found'}).encode()
        self.send_response(200 if body else 404)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def parts(self):
        return urlsplit(self.path).path.strip('/').split('/')

    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')

    def do_GET(self):
        parts = self.parts()
        if len(parts) == 2 and parts[0] in ('podcasts', 'products'):
            item = find(*parts)
            return self.answer(item and {SINGULAR[parts[0]]: item})
        if len(parts) == 3 and (parts[0], parts[2]) in LISTS and find(parts[0], parts[1]):
            field = LISTS[parts[0], parts[2]]
            items = [item for item in DATA[parts[2]] if item.get(field) == parts[1]]
            if 'featured' in parse_qs(urlsplit(self.path).query, keep_blank_values=True):
                items = [item for item in items if item.get('featured')]
            return self.answer({SINGULAR[parts[2]] + '_list': items})
        self.answer()

    def do_POST(self):
        parts = self.parts()
        if len(parts) == 4 and parts[0] == 'apps' and parts[2] in ('courses', 'tags') and parts[3] == 'unlock':
            number = self.body()['data']['item_number']
            item = next((item for item in DATA[parts[2]]
                         if item['app_id'] == parts[1] and item['item_number'] == number), None)
            if item:
                item['unlocked'] = True
                return self.answer({SINGULAR[parts[2]]: item})
        self.answer()

    def do_PATCH(self):
        parts = self.parts()
        item = len(parts) == 2 and parts[0] in ('course_lessons', 'members') and find(*parts)
        if item:
            body = self.body()
            if parts[0] == 'course_lessons':
                item['is_completed'] = body['data']['is_completed']
            else:
                item.update({key: value for key, value in body.items() if key != 'id'})
            return self.answer({'id': item['id'], 'success': True})
        self.answer()

    def do_DELETE(self):
        parts = self.parts()
        subscription = len(parts) == 3 and parts[0] == 'action_lists' and parts[2] == 'subscription' \
            and find('subscriptions', parts[1])
        if subscription:
            DATA['subscriptions'].remove(subscription)
            return self.answer({'id': parts[1], 'success': True})
        self.answer()


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
